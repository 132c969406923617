/*
 * Turns formula text into a node tree in two passes. tokenize scans the whole string into a token
 * list ending in an EOF token. Then a recursive-descent parser walks that list with the cursor
 * pos, using one method per precedence level, each calling the next tighter one. Text, tokens and
 * cursor belong to a single parse, so parse builds a fresh instance on every call. Failures in
 * either pass surface as RecognitionException with a 1-based column taken from the start of the
 * offending token.
 */
package com.fr.parser;

import antlr.RecognitionException;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the formula language into nodes. From the loosest to the tightest binding:
 * <pre>
 *   a || b    a &amp;&amp; b    a = b, ==, !=, &lt;&gt;, &lt;, &gt;, &lt;=, &gt;=    a + b, a - b
 *   a * b, a / b, a % b    -a, +a, !a    a ^ b
 * </pre>
 * and the atoms: numbers, "text" (or 'text'), [array, ...], (expression), NAME(args, ...),
 * ds1.fn(args, ...), $parameter and other names, #n (n-th column), cells A1 and ranges A1:B3,
 * references to another sheet Sheet1!A1 or 'Sheet 1'!A1:B2, &amp;A1 (the position of the current
 * expansion of A1), and layered cells A1[B1:-1, C1:+1, ;D1:2]{condition}: the brackets hold the
 * locations on the left side, and on the up side those written after a ";"; "!0" (";!0") stands
 * for all expansions of that side.
 * A leading "=" is skipped. A formula that does not parse throws a RecognitionException.
 */
public class FormulaParser {

    /**
     * QNAME is single-quoted text, IDENT a bare name and COLIDX a #n column index; every operator
     * and punctuation mark is an OP.
     */
    private static final int EOF = 0;
    private static final int NUM = 1;
    private static final int STR = 2;
    private static final int QNAME = 3;
    private static final int IDENT = 4;
    private static final int COLIDX = 5;
    private static final int OP = 6;

    /**
     * The two-character operators are tried before the single characters, so "<=" becomes one
     * token instead of "<" followed by "=". A lone "=" comes from OPS1 and serves as a comparison.
     */
    private static final String[] OPS2 = {"==", "!=", "<>", "<=", ">=", "&&", "||"};
    private static final String OPS1 = "+-*/%^()[]{},;:!=<>&.";

    private String text;
    private List tokens = new ArrayList();
    /**
     * Index of the next unread token; next() never moves it past the EOF token.
     */
    private int pos;

    private FormulaParser(String text) {
        this.text = text;
    }

    /**
     * Parses statement (with or without its leading "=").
     */
    public static Expression parse(String statement) throws RecognitionException {
        // A null or blank statement, or one that is only "=", parses to a literal with a null
        // value and empty text instead of failing.
        String s = statement == null ? "" : statement.trim();
        if (s.startsWith("=")) {
            s = s.substring(1);
        }
        FormulaParser parser = new FormulaParser(s);
        parser.tokenize();
        if (parser.peek().type == EOF) {
            return new Expression(new Literal(null, ""));
        }
        Node root = parser.expression();
        // After a complete expression, any leftover token is an error rather than being ignored;
        // for example, the ")" in "1)".
        if (parser.peek().type != EOF) {
            throw parser.error("unexpected \"" + parser.peek().text + "\"");
        }
        return new Expression(root);
    }

    /**
     * The name is wrapped in single quotes as soon as one character is not a letter, digit, '_' or
     * '$'. For example, "Sheet 1" becomes 'Sheet 1', while "Sheet1" stays as it is.
     */
    static String quoteName(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!isNamePart(name.charAt(i))) {
                return "'" + name + "'";
            }
        }
        return name;
    }

    /**
     * Joins with bare commas and no spaces; a null calculator selects toString, otherwise exString
     * is used for each node.
     */
    static String join(Node[] nodes, CalculatorProvider calculator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nodes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(calculator == null ? nodes[i].toString() : nodes[i].exString(calculator));
        }
        return sb.toString();
    }

    /* ---------------------------------- tokens ---------------------------------- */

    private static class Token {
        int type;
        String text;
        Object value;
        /**
         * Character offset in text, used to compute the error column; value holds the parsed
         * number, the unescaped text or the Integer column index.
         */
        int start;

        Token(int type, String text, Object value, int start) {
            this.type = type;
            this.text = text;
            this.value = value;
            this.start = start;
        }
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private void tokenize() throws RecognitionException {
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
                i = readNumber(i);
            } else if (c == '"' || c == '\'') {
                i = readString(i, c);
            } else if (isNameStart(c)) {
                int start = i;
                while (i < n && isNamePart(text.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(IDENT, text.substring(start, i), null, start));
            } else if (c == '#' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
                int start = i++;
                while (i < n && Character.isDigit(text.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(COLIDX, text.substring(start, i), Integer.valueOf(text.substring(start + 1, i)), start));
            } else {
                // At the last character, two is empty and matches no OPS2 entry.
                String two = i + 1 < n ? text.substring(i, i + 2) : "";
                boolean found = false;
                for (int k = 0; k < OPS2.length; k++) {
                    if (OPS2[k].equals(two)) {
                        tokens.add(new Token(OP, two, null, i));
                        i += 2;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    if (OPS1.indexOf(c) < 0) {
                        throw new RecognitionException("unexpected char '" + c + "'", null, 1, i + 1);
                    }
                    tokens.add(new Token(OP, String.valueOf(c), null, i));
                    i++;
                }
            }
        }
        // The EOF token sits at offset n, so an error at the end points just past the last
        // character.
        tokens.add(new Token(EOF, "end of formula", null, n));
    }

    /**
     * Reads digits, then an optional fraction and an optional exponent. A fraction or an exponent
     * makes a Double; a whole number becomes a BigDecimal passed through Operators.normalize. For
     * example, "1.5" gives 1.5 and "2e3" gives 2000.0.
     */
    private int readNumber(int i) {
        int start = i;
        int n = text.length();
        while (i < n && Character.isDigit(text.charAt(i))) {
            i++;
        }
        boolean decimal = false;
        // A "." that is not followed by a digit ends the number, so "1." reads as 1 followed by
        // the operator ".".
        if (i < n && text.charAt(i) == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
            decimal = true;
            i++;
            while (i < n && Character.isDigit(text.charAt(i))) {
                i++;
            }
        }
        if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
                j++;
            }
            // An "e" with no digit after it (or after its optional sign) is not consumed, so "2e"
            // gives the number 2 followed by the name "e".
            if (j < n && Character.isDigit(text.charAt(j))) {
                decimal = true;
                i = j;
                while (i < n && Character.isDigit(text.charAt(i))) {
                    i++;
                }
            }
        }
        String s = text.substring(start, i);
        Object value;
        if (decimal) {
            value = new Double(s);
        } else {
            value = Operators.normalize(new java.math.BigDecimal(s));
        }
        tokens.add(new Token(NUM, s, value, start));
        return i;
    }

    /**
     * Scans from the opening quote to the closing one. A backslash makes the next character
     * literal, except that \n and \t become a newline and a tab, and a doubled quote stands for
     * one quote, so "a""b" gives a"b. Double quotes make a STR token and single quotes a QNAME.
     * The token text keeps the quotes; value holds the unescaped content.
     */
    private int readString(int i, char quote) throws RecognitionException {
        int start = i++;
        StringBuffer sb = new StringBuffer();
        int n = text.length();
        while (true) {
            // Running off the end without a closing quote reports the column of the opening quote.
            if (i >= n) {
                throw new RecognitionException("unterminated text", null, 1, start + 1);
            }
            char c = text.charAt(i);
            // A backslash as the very last character is taken as a plain character, after which
            // the loop reaches the unterminated-text error.
            if (c == '\\' && i + 1 < n) {
                char e = text.charAt(i + 1);
                sb.append(e == 'n' ? '\n' : (e == 't' ? '\t' : e));
                i += 2;
            } else if (c == quote) {
                if (i + 1 < n && text.charAt(i + 1) == quote) {
                    sb.append(quote);
                    i += 2;
                } else {
                    i++;
                    break;
                }
            } else {
                sb.append(c);
                i++;
            }
        }
        tokens.add(new Token(quote == '"' ? STR : QNAME, text.substring(start, i), sb.toString(), start));
        return i;
    }

    private Token peek() {
        return (Token) tokens.get(pos);
    }

    /**
     * The position is clamped to the last token, so lookahead past the end returns EOF instead of
     * failing.
     */
    private Token peek(int ahead) {
        int i = Math.min(pos + ahead, tokens.size() - 1);
        return (Token) tokens.get(i);
    }

    /**
     * At the end, next returns EOF again and again without advancing, so a parse that runs out of
     * tokens sees EOF instead of indexing past the list.
     */
    private Token next() {
        Token t = peek();
        if (t.type != EOF) {
            pos++;
        }
        return t;
    }

    private boolean isOp(Token t, String op) {
        return t.type == OP && t.text.equals(op);
    }

    private boolean accept(String op) {
        if (isOp(peek(), op)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String op) throws RecognitionException {
        if (!accept(op)) {
            throw error("\"" + op + "\" expected but found \"" + peek().text + "\"");
        }
    }

    /**
     * The column comes from the current token. Callers that have already consumed the bad token
     * therefore step pos back first, which is what the pos-- before each throw does.
     */
    private RecognitionException error(String message) {
        return new RecognitionException(message + " in formula: " + text, null, 1, peek().start + 1);
    }

    /* ---------------------------------- grammar ---------------------------------- */

    private Node expression() throws RecognitionException {
        // Each level parses the next tighter level, then loops and builds left-nested nodes, so
        // operators on one level associate to the left: "1-2-3" is (1-2)-3.
        Node left = and();
        while (isOp(peek(), "||")) {
            next();
            left = new BinaryOperation("||", left, and());
        }
        return left;
    }

    private Node and() throws RecognitionException {
        Node left = comparison();
        while (isOp(peek(), "&&")) {
            next();
            left = new BinaryOperation("&&", left, comparison());
        }
        return left;
    }

    /**
     * Comparisons chain to the left as well: "a<b<c" compares the result of a<b with c.
     */
    private Node comparison() throws RecognitionException {
        Node left = additive();
        while (true) {
            Token t = peek();
            if (t.type == OP && (t.text.equals("=") || t.text.equals("==") || t.text.equals("!=") || t.text.equals("<>")
                    || t.text.equals("<") || t.text.equals(">") || t.text.equals("<=") || t.text.equals(">="))) {
                next();
                left = new BinaryOperation(t.text, left, additive());
            } else {
                return left;
            }
        }
    }

    private Node additive() throws RecognitionException {
        Node left = multiplicative();
        while (isOp(peek(), "+") || isOp(peek(), "-")) {
            String op = next().text;
            left = new BinaryOperation(op, left, multiplicative());
        }
        return left;
    }

    private Node multiplicative() throws RecognitionException {
        Node left = unary();
        while (isOp(peek(), "*") || isOp(peek(), "/") || isOp(peek(), "%")) {
            String op = next().text;
            left = new BinaryOperation(op, left, unary());
        }
        return left;
    }

    /**
     * Prefix operators recurse into unary, so "--a" nests two UnaryOperations. The right side of
     * "^" is parsed by unary too, which makes "^" bind tighter than a prefix and associate to the
     * right. For example, "-2^2" is -(2^2), "2^3^2" is 2^(3^2), and "2^-1" is accepted.
     */
    private Node unary() throws RecognitionException {
        if (isOp(peek(), "-") || isOp(peek(), "+") || isOp(peek(), "!")) {
            String op = next().text;
            return new UnaryOperation(op, unary());
        }
        Node base = primary();
        if (accept("^")) {
            return new BinaryOperation("^", base, unary());
        }
        return base;
    }

    private Node primary() throws RecognitionException {
        Token t = next();
        switch (t.type) {
            case NUM:
                return new Literal(t.value, t.text);
            case STR:
                return new Literal(t.value, t.text);
            // A single-quoted token is a sheet name when "!" follows it, and a text literal
            // otherwise, so 'abc' and "abc" both give text.
            case QNAME:
                if (isOp(peek(), "!")) {
                    next();
                    return new SheetIntervalLiteral((String) t.value, sheetAtom());
                }
                return new Literal(t.value, t.text);
            case COLIDX:
                return new AtomColumnIndex(((Integer) t.value).intValue());
            case IDENT:
                return identifier(t);
            case OP:
                // A parenthesized expression is kept wrapped in a Paren node instead of being
                // returned bare.
                if (t.text.equals("(")) {
                    Node inner = expression();
                    expect(")");
                    return new Paren(inner);
                }
                if (t.text.equals("[")) {
                    return new ArrayLiteral(arguments("]"));
                }
                // "&" must be followed directly by a cell name; "&" before any other token is an
                // error reported at that token.
                if (t.text.equals("&")) {
                    Token cell = next();
                    ColumnRow cr = cell.type == IDENT ? toColumnRow(cell.text) : null;
                    if (cr == null) {
                        pos--;
                        throw error("a cell is expected after \"&\"");
                    }
                    return new CRAddress(cr);
                }
                break;
            default:
                break;
        }
        // Tokens that cannot start an operand, such as ")" or ",", land here.
        pos--;
        throw error("unexpected \"" + t.text + "\"");
    }

    /**
     * The checks run in a fixed order: "(" after the name makes a function call, ".name(" a data
     * set call, and "!" a sheet reference. Only after these is the name tried as a cell, and
     * anything else is a variable. So "A1(2)" calls a function named A1, and "SUM" without
     * brackets is a variable.
     */
    private Node identifier(Token t) throws RecognitionException {
        if (accept("(")) {
            return new FunctionCall(t.text, arguments(")"));
        }
        // Three tokens of lookahead ensure that "ds1.x" without a following "(" is not taken as a
        // data set call.
        if (isOp(peek(), ".") && peek(1).type == IDENT && isOp(peek(2), "(")) {
            next();
            String fn = next().text;
            next();
            return new DatasetFunctionCall(t.text, fn, arguments(")"));
        }
        if (isOp(peek(), "!")) {
            next();
            return new SheetIntervalLiteral(t.text, sheetAtom());
        }
        ColumnRow cr = toColumnRow(t.text);
        if (cr != null) {
            return cellReference(t.text, cr);
        }
        return new Variable(t.text);
    }

    /**
     * An immediate closing token gives an empty list, as in "NOW()" or "[]". Otherwise,
     * comma-separated expressions must end with the closing token; "f(1,)" fails because
     * expression then finds ")".
     */
    private Node[] arguments(String close) throws RecognitionException {
        List args = new ArrayList();
        if (!accept(close)) {
            do {
                args.add(expression());
            } while (accept(","));
            expect(close);
        }
        return (Node[]) args.toArray(new Node[args.size()]);
    }

    /**
     * After "!" only a cell or a range may follow, such as Sheet1!A1:B2.
     */
    private Atom sheetAtom() throws RecognitionException {
        Token t = next();
        ColumnRow cr = t.type == IDENT ? toColumnRow(t.text) : null;
        if (cr == null) {
            pos--;
            throw error("a cell is expected after \"!\"");
        }
        return cellReference(t.text, cr);
    }

    /**
     * A lone cell that from.isPureColumnRow() accepts becomes an Ambiguity. At evaluation, an
     * Ambiguity falls back to the bare name when no value is found for the cell. Any other lone
     * cell becomes a one-cell range.
     */
    private ColumnRowRange cellReference(String name, ColumnRow cr) throws RecognitionException {
        ColumnRowLiteral from = cellLiteral(cr);
        // Both the ":" and a cell name after it are checked before anything is consumed, so a ":"
        // in another role is left for the caller.
        if (isOp(peek(), ":") && peek(1).type == IDENT && toColumnRow(peek(1).text) != null) {
            next();
            ColumnRow toCr = toColumnRow(next().text);
            return new ColumnRowRange(from, cellLiteral(toCr));
        }
        if (from.isPureColumnRow()) {
            return new Ambiguity(name, cr);
        }
        return new ColumnRowRange(from, null);
    }

    /**
     * Reads the optional [locations] and {condition} after a cell. Entries before the first ";"
     * belong to the left side, and every entry from it onward belongs to the up side, because isUp
     * stays true once set. Both "," and ";" separate entries. "!0" marks its side as all
     * expansions, and that side's other entries are then dropped. For example, A1[B1:-1;C1:2]
     * gives left B1 SUBTRACT 1 and up C1 ABSOLUTE 2.
     */
    private ColumnRowLiteral cellLiteral(ColumnRow cr) throws RecognitionException {
        ColumnRowLocation left = null;
        ColumnRowLocation up = null;
        Node condition = null;
        if (accept("[")) {
            List leftDims = new ArrayList();
            List upDims = new ArrayList();
            boolean leftAll = false;
            boolean upAll = false;
            boolean isUp = false;
            // "A1[]" is accepted and leaves both sides null, as if there were no brackets.
            if (!isOp(peek(), "]")) {
                do {
                    isUp = accept(";") || isUp;
                    // Only the exact text "0" after "!" means all; any other "!" goes on to
                    // locationDim and fails there, because a cell is expected.
                    if (isOp(peek(), "!") && peek(1).type == NUM && "0".equals(peek(1).text)) {
                        next();
                        next();
                        if (isUp) {
                            upAll = true;
                        } else {
                            leftAll = true;
                        }
                    } else {
                        (isUp ? upDims : leftDims).add(locationDim());
                    }
                } while (accept(",") || isOp(peek(), ";"));
            }
            expect("]");
            // A side with no entries stays null.
            left = leftAll ? ColumnRowLocation.ALL : toLocation(leftDims);
            up = upAll ? ColumnRowLocation.ALL : toLocation(upDims);
        }
        if (accept("{")) {
            condition = expression();
            expect("}");
        }
        return new ColumnRowLiteral(cr, left, up, condition, null, null);
    }

    private static ColumnRowLocation toLocation(List dims) {
        return dims.isEmpty() ? null : new ColumnRowLocation((LocationDim[]) dims.toArray(new LocationDim[dims.size()]));
    }

    /**
     * Reads one CELL or CELL:n entry. A plain n is ABSOLUTE, +n is ADD and -n is SUBTRACT, while
     * !n or !-n stays ABSOLUTE with index n or -n. Without a ":", the entry is ABSOLUTE with index
     * 0. For example, B1:-1 gives SUBTRACT 1 and B1:!-2 gives ABSOLUTE -2.
     */
    private LocationDim locationDim() throws RecognitionException {
        Token t = next();
        ColumnRow cr = t.type == IDENT ? toColumnRow(t.text) : null;
        if (cr == null) {
            pos--;
            throw error("a cell is expected in the location");
        }
        int op = LocationDim.ABSOLUTE;
        int index = 0;
        if (accept(":")) {
            boolean negative = false;
            if (accept("+")) {
                op = LocationDim.ADD;
            } else if (accept("-")) {
                op = LocationDim.SUBTRACT;
            } else if (accept("!")) {
                negative = accept("-");
            }
            Token num = next();
            // The index token's value must be an Integer, so a decimal such as 1.5, which
            // tokenizes to a Double, is always rejected.
            if (num.type != NUM || !(num.value instanceof Integer)) {
                pos--;
                throw error("a whole number is expected in the location");
            }
            index = ((Integer) num.value).intValue();
            if (negative) {
                index = -index;
            }
        }
        return new LocationDim(cr, op, index);
    }

    /**
     * The cell a name such as A1 or ab12 stands for (up to three letters, then a row from 1),
     * or null when the name is no cell.
     */
    static ColumnRow toColumnRow(String name) {
        // Reads up to three ASCII letters as a bijective base-26 column (A=1, Z=26, AA=27), then
        // digits as the row, and makes both 0-based. For example, "ab12" gives column 1*26+2-1 =
        // 27 and row 11. The name is not a cell when it has a fourth letter, no digits, a row
        // starting with 0 or a non-digit after the letters. "$A$1" is not a cell either, because
        // "$" is not a letter.
        int i = 0;
        int n = name.length();
        int column = 0;
        // The i < 4 bound lets a fourth letter be read only so that the i > 3 test can reject the
        // name.
        while (i < n && i < 4 && isAsciiLetter(name.charAt(i))) {
            column = column * 26 + (Character.toUpperCase(name.charAt(i)) - 'A' + 1);
            i++;
        }
        if (i == 0 || i > 3 || i == n || name.charAt(i) == '0') {
            return null;
        }
        int row = 0;
        for (int j = i; j < n; j++) {
            char c = name.charAt(j);
            // Rejecting a tenth digit caps the row at 999999999, so the int cannot overflow; the
            // leading-zero test above keeps the row at least 1.
            if (c < '0' || c > '9' || j - i > 8) {
                return null;
            }
            row = row * 10 + (c - '0');
        }
        return ColumnRow.valueOf(column - 1, row - 1);
    }

    /**
     * Only ASCII letters count here, unlike in isNameStart, so a letter such as "é" can begin a
     * name but never a cell.
     */
    private static boolean isAsciiLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }
}
