/*
 * Static helpers that apply operators to values; UnaryOperation uses negate and not. binary first
 * spreads over arrays, then passes errors on, then sends the six arithmetic operators to
 * arithmetic and the rest to compare. Operands are coerced through toNumber and worked as
 * BigDecimal where both sides convert. normalize then turns each result back into the smallest
 * fitting Integer, Long or Double.
 */
package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Date;

/**
 * What the operators of a formula do with values. Numbers are worked out exactly and come back
 * as Integer when whole (Long or Double when too large or not whole); x/0 gives an infinite
 * Double. + joins text when a side is text that is not a number; a date plus or minus a number
 * moves by days and the difference of two dates is in days. An array operand applies the
 * operator to each of its elements. Errors (#NAME?, #VALUE!...) pass through.
 */
class Operators {

    /**
     * Milliseconds per day, 86,400,000. It converts between day counts in formulas and Date times
     * in milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Operators() {
    }

    static Object binary(String op, Object left, Object right) {
        // The array check comes before the error checks. An error inside an array therefore
        // affects only its own element, and an error scalar against an array is repeated into
        // every element.
        if (left instanceof FArray || right instanceof FArray) {
            return eachElement(op, left, right);
        }
        // When both sides are errors, the left one is returned.
        if (isError(left)) {
            return left;
        }
        if (isError(right)) {
            return right;
        }
        if ("+".equals(op) || "-".equals(op) || "*".equals(op) || "/".equals(op) || "%".equals(op) || "^".equals(op)) {
            return arithmetic(op, left, right);
        }
        // The tests below use only the sign of compare, since text comparison can return any
        // magnitude.
        int c = compare(left, right);
        if ("=".equals(op) || "==".equals(op)) {
            return Boolean.valueOf(c == 0);
        }
        if ("!=".equals(op) || "<>".equals(op)) {
            return Boolean.valueOf(c != 0);
        }
        if ("<".equals(op)) {
            return Boolean.valueOf(c < 0);
        }
        if (">".equals(op)) {
            return Boolean.valueOf(c > 0);
        }
        if ("<=".equals(op)) {
            return Boolean.valueOf(c <= 0);
        }
        // Reached for >= and also for any op string not matched above.
        return Boolean.valueOf(c >= 0);
    }

    private static Object eachElement(String op, Object left, Object right) {
        // The result is as long as the longer array, and a scalar side is repeated. For example,
        // {1,2,3} + {10}: element gives null for indexes 1 and 2, toNumber reads null as 0, and
        // the result is {11,2,3}.
        int length = Math.max(left instanceof FArray ? ((FArray) left).length() : 0,
                right instanceof FArray ? ((FArray) right).length() : 0);
        FArray result = new FArray();
        for (int i = 0; i < length; i++) {
            result.add(binary(op, element(left, i), element(right, i)));
        }
        return result;
    }

    private static Object element(Object value, int i) {
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            // Past the end of a shorter array the element is null, an empty value.
            return i < array.length() ? array.elementAt(i) : null;
        }
        return value;
    }

    private static Object arithmetic(String op, Object left, Object right) {
        // Text here means a String that does not parse as a number, so "2"+"3" gives 5 while "a"+1
        // gives "a1". Null or Primitive.NULL joins as an empty string.
        if ("+".equals(op) && (isText(left) || isText(right))) {
            return toText(left) + toText(right);
        }
        // Only a Date on the left gets date arithmetic. For 1 + date, toNumber has no rule for
        // Date, so the result is the error value.
        if (left instanceof Date && ("+".equals(op) || "-".equals(op))) {
            if (right instanceof Date) {
                // Date minus date is the millisecond gap divided by DAY to 16 significant digits.
                // A 36-hour gap gives Double 1.5, and a 48-hour gap normalizes to Integer 2. Date
                // plus date is the error value.
                return "-".equals(op) ? normalize(new BigDecimal(((Date) left).getTime() - ((Date) right).getTime())
                        .divide(BigDecimal.valueOf(DAY), MathContext.DECIMAL64)) : Primitive.ERROR_VALUE;
            }
            Number days = toNumber(right);
            if (days == null) {
                return Primitive.ERROR_VALUE;
            }
            // Fractional days move by the matching milliseconds, rounded, so 0.5 moves 12 hours.
            // Numeric text such as "2" also works as the day count.
            long move = Math.round(days.doubleValue() * DAY);
            return new Date(((Date) left).getTime() + ("+".equals(op) ? move : -move));
        }
        Number l = toNumber(left);
        Number r = toNumber(right);
        if (l == null || r == null) {
            return Primitive.ERROR_VALUE;
        }
        // Powers use double rather than BigDecimal. normalize still turns 2^10 = 1024.0 into
        // Integer 1024.
        if ("^".equals(op)) {
            return normalize(Math.pow(l.doubleValue(), r.doubleValue()));
        }
        BigDecimal a = toDecimal(l);
        BigDecimal b = toDecimal(r);
        // toDecimal gives null only for NaN or infinite values, such as an Infinity from an
        // earlier x/0. In that case the double operators are used, and normalize keeps the
        // non-finite Double.
        if (a == null || b == null) {
            return normalize(doubleArithmetic(op, l.doubleValue(), r.doubleValue()));
        }
        if ("+".equals(op)) {
            return normalize(a.add(b));
        }
        if ("-".equals(op)) {
            return normalize(a.subtract(b));
        }
        if ("*".equals(op)) {
            return normalize(a.multiply(b));
        }
        // Division or remainder by zero returns the raw double without normalize: 5/0 is Infinity,
        // and 0/0 and 5%0 are NaN.
        if (b.signum() == 0) {
            return new Double(doubleArithmetic(op, l.doubleValue(), r.doubleValue()));
        }
        if ("/".equals(op)) {
            // DECIMAL64 caps the quotient at 16 significant digits, so a non-terminating 1/3 gives
            // 0.3333333333333333 rather than throwing. 6/3 gives exactly 2 and normalizes to
            // Integer.
            return normalize(a.divide(b, MathContext.DECIMAL64));
        }
        // The remainder keeps the sign of the dividend: -7 % 3 gives -1.
        return normalize(a.remainder(b));
    }

    /**
     * Uses the same operator mapping as the decimal path; any op other than + - * / is taken as %.
     */
    private static double doubleArithmetic(String op, double a, double b) {
        if ("+".equals(op)) {
            return a + b;
        }
        if ("-".equals(op)) {
            return a - b;
        }
        if ("*".equals(op)) {
            return a * b;
        }
        if ("/".equals(op)) {
            return a / b;
        }
        return a % b;
    }

    static Object negate(Object value) {
        // Arrays negate element by element, recursing into nested arrays.
        if (value instanceof FArray) {
            FArray result = new FArray();
            for (int i = 0; i < ((FArray) value).length(); i++) {
                result.add(negate(((FArray) value).elementAt(i)));
            }
            return result;
        }
        if (isError(value)) {
            return value;
        }
        Number n = toNumber(value);
        if (n == null) {
            return Primitive.ERROR_VALUE;
        }
        BigDecimal d = toDecimal(n);
        // Text " 5 " negates to -5, and true negates to -1.
        return d == null ? normalize(-n.doubleValue()) : normalize(d.negate());
    }

    static Object not(Object value) {
        return Boolean.valueOf(!toBoolean(value));
    }

    /**
     * Of the text values, only "true" is true (any case, surrounding spaces ignored); "1" is
     * false. Dates, null, arrays and error values are also false.
     */
    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase(((String) value).trim());
        }
        return false;
    }

    /**
     * Numbers compare by value, dates by time, a number and a text that reads as a number by
     * value, everything else by its text; an empty value equals "" and, against a number, 0.
     */
    static int compare(Object left, Object right) {
        // Two empty sides are equal before any type rule applies.
        if (isNull(left) && isNull(right)) {
            return 0;
        }
        if (left instanceof Date && right instanceof Date) {
            long a = ((Date) left).getTime();
            long b = ((Date) right).getTime();
            // Compared explicitly rather than by subtracting, so times far apart cannot overflow
            // the int result.
            return a < b ? -1 : (a == b ? 0 : 1);
        }
        // The numeric path starts only when a side is a Number or Boolean. An empty side then
        // counts as 0 and numeric text is read as a number, so 5 = "5.0" is true. Two texts such
        // as "10" and "9" stay on the text path, so "10" < "9".
        if (isNumeric(left) || isNumeric(right)) {
            Number a = isNull(left) ? new Integer(0) : toNumber(left);
            Number b = isNull(right) ? new Integer(0) : toNumber(right);
            if (a != null && b != null) {
                BigDecimal x = toDecimal(a);
                BigDecimal y = toDecimal(b);
                if (x != null && y != null) {
                    return x.compareTo(y);
                }
                // Used when a side is NaN or infinite and has no BigDecimal form.
                return Double.compare(a.doubleValue(), b.doubleValue());
            }
        }
        // Also reached when a number meets non-numeric text, so 5 against "a" compares "5" with
        // "a" as strings.
        return toText(left).compareTo(toText(right));
    }

    private static boolean isNumeric(Object value) {
        return value instanceof Number || value instanceof Boolean;
    }

    private static boolean isNull(Object value) {
        return value == null || value == Primitive.NULL;
    }

    private static boolean isError(Object value) {
        // Every Primitive except NULL counts as an error value.
        return value instanceof Primitive && value != Primitive.NULL;
    }

    private static boolean isText(Object value) {
        return value instanceof String && toNumber(value) == null;
    }

    private static String toText(Object value) {
        return isNull(value) ? "" : value.toString();
    }

    /**
     * The number a value stands for: a number, true/false as 1/0, a text that reads as a
     * number, an empty value as 0; null for anything else.
     */
    static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (isNull(value)) {
            return new Integer(0);
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.length() == 0) {
                return new Integer(0);
            }
            try {
                // Parsed text is normalized, so "3.0" becomes Integer 3 and "1e3" becomes Integer
                // 1000. Text BigDecimal cannot parse, like "12abc", gives null.
                return normalize(new BigDecimal(s));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static BigDecimal toDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        // Whole types convert exactly. Float and Double go through Double.toString, so 0.1 stays
        // 0.1 rather than its binary expansion.
        if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) {
            return BigDecimal.valueOf(n.longValue());
        }
        double d = n.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return null;
        }
        return new BigDecimal(Double.toString(d));
    }

    static Number normalize(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return new Double(d);
        }
        return normalize(new BigDecimal(Double.toString(d)));
    }

    static Number normalize(BigDecimal d) {
        // A value is whole when it is zero, has no fractional digits, or has only trailing zeros
        // after the point, so 2.00 is whole and 2.50 is not. Whole values become Integer when they
        // fit 32 bits and Long when they fit 64; 3000000000 becomes Long.
        if (d.signum() == 0 || d.scale() <= 0 || d.stripTrailingZeros().scale() <= 0) {
            BigInteger i = d.setScale(0, BigDecimal.ROUND_DOWN).toBigInteger();
            if (i.bitLength() < 32) {
                return new Integer(i.intValue());
            }
            if (i.bitLength() < 64) {
                return new Long(i.longValue());
            }
        }
        // Non-whole values, and whole ones beyond Long, become Double and keep only double
        // precision.
        return new Double(d.doubleValue());
    }
}
