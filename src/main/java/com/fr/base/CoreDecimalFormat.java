/*
 * Wraps a delegate DecimalFormat and stores its pattern string separately, which toPattern returns
 * and equals compares, while the standard format methods forward to the delegate.
 * formatRoundingModeUp first rounds half-up with BigDecimal to the number of fraction digits in
 * the pattern and then lets the delegate format the result, except for patterns containing a
 * percent, exponent or currency sign, which go straight to the delegate.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * 包装一个DecimalFormat并记录其格式串的数字格式.
 *
 */
public class CoreDecimalFormat extends DecimalFormat {

    private DecimalFormat format;

    private String pattern;

    public CoreDecimalFormat() {
        super();
    }

    /**
     * Delegate and pattern are taken as given; nothing checks that the string matches the
     * delegate's own pattern.
     */
    public CoreDecimalFormat(DecimalFormat childFormat, String pattern) {
        super();

        this.format = childFormat;
        this.pattern = pattern;

    }

    public String toPattern() {
        return pattern;
    }

    /**
     * With the no-argument constructor the delegate is null, so the first applyPattern creates it;
     * format calls depend on this having happened.
     */
    public void applyPattern(String pattern) {
        if (format == null) {
            format = new DecimalFormat(pattern);
        }

        format.applyPattern(pattern);
        this.pattern = pattern;
    }

    /*
     * 使用java.math.BigDecimal的ROUND_HALF_UP模式
     *
     *
     * @param obj the Object to format 允许的输入为所有Number与String
     * @return the formatted string
     */
    public String formatRoundingModeUp(Object obj) {
        return formatNumberInJDK1_4(obj);
    }

    /**
     * Needs a non-null pattern and an input whose string form BigDecimal can parse; e.g. input
     * "2.345" with pattern "0.00" counts 2 fraction digits, rounds half-up to "2.35" and the
     * delegate then formats 2.35 as "2.35".
     */
    private String formatNumberInJDK1_4(Object obj) {
        DecimalFormat currentDecimalFomat;
        if (format instanceof DecimalFormat) {
//          不含百分号、科学计数和货币符号时, 先按格式的小数位数四舍五入
            if (this.pattern.indexOf("%") == -1
                    && this.pattern.indexOf("E") == -1
                    && this.pattern.indexOf("¤") == -1) {
                String resultBigDecimal = null;
                // Element 1 is the text after the first dot; a pattern without a dot gives one
                // element and takes the integer branch.
                String patternDecimalPoint[] = this.pattern.split("\\.");
//              格式带小数时, 保留格式的小数位数
                if (patternDecimalPoint.length > 1) {
                    int patternLength = countFractionDigits(patternDecimalPoint[1]);
                    resultBigDecimal = new BigDecimal(Utils.objectToString(obj)).setScale(
                            patternLength, BigDecimal.ROUND_HALF_UP).toString();
//              格式为整数时, 四舍五入到整数
                }else if (patternDecimalPoint.length == 1) {
                   resultBigDecimal = new BigDecimal(Utils.objectToString(obj)).setScale(
                           0, BigDecimal.ROUND_HALF_UP).toString();
                }
                currentDecimalFomat = format;
                // The rounded text is parsed to a double so the delegate still applies the
                // pattern's grouping and padding.
                return currentDecimalFomat.format(Double.parseDouble(resultBigDecimal));
            }else {
                return this.format.format(obj);
            }
        }else {
            return this.format.format(obj);
        }
    }

    /**
     * Counts leading '0' or '#' characters and stops at the first other one; e.g. fraction text
     * "00 kg" from "#,##0.00 kg" gives 2.
     */
    private static int countFractionDigits(String fraction) {
        int count = 0;
        while (count < fraction.length()
                && (fraction.charAt(count) == '0' || fraction.charAt(count) == '#')) {
            count++;
        }
        return count;
    }

    public StringBuffer format(double number, StringBuffer result,
                               FieldPosition fieldPosition) {
        return format.format(number, result, fieldPosition);
    }

    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
        return format.format(number, result, fieldPosition);
    }

    /**
     * Equality depends only on the stored pattern string, not on the delegate.
     */
    public boolean equals(Object obj) {
        return obj instanceof CoreDecimalFormat
                && ComparatorUtils.equals(((CoreDecimalFormat) obj).pattern, pattern);
    }

    public int hashCode() {
        return format.hashCode();
    }
}
