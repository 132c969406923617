/*
 * Tests formula parsing and evaluation through Calculator. A namespace answers cell references for
 * a small sheet, and further namespaces supply parameters and the current value. The tests cover
 * arithmetic and precedence, function calls, errors on unknown functions and bad syntax, and the
 * parsing of layered references. They also cover finding the cells and parameters a formula refers
 * to, rewriting references through an ExTool, and moving references when a row or column is
 * inserted.
 */
package com.fr.script;

import com.fr.general.FArray;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.LocationDim;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Formulas parsed and evaluated through Calculator, as report cells use them.
 */
public class CalculatorTest {

    /**
     * Cells of a small sheet: A1..B3 hold 1..6 by rows (A1=1, B1=2, A2=3, ...).
     */
    private static class SheetNameSpace extends AbstractNameSpace {
        /**
         * Answers only ColumnRowRange names and returns null for every other name, so parameters
         * such as $rate are left to other namespaces.
         */
        public Object getVariable(Object name, CalculatorProvider calculator) {
            if (!(name instanceof ColumnRowRange)) {
                return null;
            }
            ColumnRowRange range = (ColumnRowRange) name;
            ColumnRow from = range.getFrom().getTargetColumnRow();
            // A single-cell reference has no end, so it is treated as a range from the cell to
            // itself.
            ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
            FArray values = new FArray();
            for (int r = from.row; r <= to.row; r++) {
                for (int c = from.column; c <= to.column; c++) {
                    // Each cell's value is row * 2 + column + 1: B2 (column 1, row 1) gives 1 * 2
                    // + 1 + 1 = 4.
                    values.add(new Integer(r * 2 + c + 1));
                }
            }
            // One cell yields its value alone, and a larger range yields an FArray, so A1 takes
            // part in arithmetic as a plain number.
            return values.length() == 1 ? values.elementAt(0) : values;
        }
    }

    private Calculator calculator() {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(new SheetNameSpace());
        return c;
    }

    @Test
    public void testReportCellFormulas() throws Exception {
        Calculator c = calculator();
        final Map parameters = new HashMap();
        parameters.put("rate", new Integer(10));
        // the session's parameters, as a session binds them to the thread
        Calculator.putThreadSavedNameSpace(new AbstractNameSpace() {
            public Object getVariable(Object name, CalculatorProvider calculator) {
                return parameters.get(name);
            }
        });
        try {
            // A1 is 1, so 1 + 2 * 3 = 7.
            assertEquals(7, ((Number) c.evalValue("=A1+2*3")).intValue());
            // A1:B3 covers all six cells, 1 + 2 + ... + 6 = 21.
            assertEquals(21, ((Number) c.evalValue("=SUM(A1:B3)")).intValue());
            // rate is 10, A2 is 3 and A3 is 5, so 10 * (3 + 5) = 80.
            assertEquals(80, ((Number) c.evalValue("=$rate*(A2+A3)")).intValue());
            // The sum 21 is greater than 20, so the first branch is taken.
            assertEquals("big", c.evalValue("=IF(SUM(A1:B3) > 20, \"big\", \"small\")"));
        } finally {
            // The thread-saved namespace is cleared in finally, so later tests on this thread
            // cannot see rate.
            Calculator.putThreadSavedNameSpace(null);
        }
    }

    @Test
    public void testPrecedenceAndArithmetic() throws Exception {
        Calculator c = calculator();
        assertEquals(new Integer(14), c.evalValue("2+3*4"));
        assertEquals(new Integer(20), c.evalValue("(2+3)*4"));
        // Subtraction groups from the left: (10 - 3) - 2 = 5.
        assertEquals(new Integer(5), c.evalValue("10-3-2"));
        // The power is applied before the minus sign, giving -(2^2) = -4.
        assertEquals(new Integer(-4), c.evalValue("-2^2"));
        // Dividing two integers gives a Double when the result is not whole.
        assertEquals(new Double(2.5), c.evalValue("5/2"));
        // The result must equal 0.3 exactly, not the plain double sum, which is
        // 0.30000000000000004.
        assertEquals(new Double(0.3), c.evalValue("0.1+0.2"));
        assertEquals(Boolean.TRUE, c.evalValue("1+1=2 && !(3<2) || false"));
        assertEquals(Boolean.FALSE, c.evalValue("2 <> 2"));
        // Adding a number to a string joins them as text.
        assertEquals("a1", c.evalValue("\"a\" + 1"));
        // Division by zero evaluates to positive infinity instead of raising an error.
        assertEquals(new Double(Double.POSITIVE_INFINITY), c.evalValue("1/0"));
    }

    @Test
    public void testFunctionCalls() throws Exception {
        Calculator c = calculator();
        assertEquals(new Integer(8), c.evalValue("if(false, 1, 8)"));
        assertEquals(6, ((Number) c.evalValue("COUNT(A1:B3)")).intValue());
        // Positions count from 1 and both ends are included: positions 3 to 6 of [3, 4, 4, 5, 1,
        // 5, 7] are 4, 5, 1 and 5.
        FArray slice = (FArray) c.evalValue("SLICEARRAY([3, 4, 4, 5, 1, 5, 7], 3, 6)");
        // Spaces are removed before comparing, so only the elements and their order matter, not
        // how toString spaces them.
        assertEquals("[4,5,1,5]", slice.toString().replaceAll(" ", ""));
        // A first argument that is not an array gives the error value instead of throwing.
        assertEquals(Primitive.ERROR_VALUE, c.evalValue("SLICEARRAY(1, 2)"));
    }

    @Test
    public void testSplitByADot() throws Exception {
        // The dot is taken literally; as a regular expression it would match every character, and
        // the split would return no parts.
        assertEquals("[a,b,c]", calculator().evalValue("SPLIT(\"a.b.c\", \".\")").toString().replaceAll(" ", ""));
    }

    @Test
    public void testUnknownFunctionAndBadFormula() {
        Calculator c = calculator();
        try {
            c.evalValue("NOSUCHFUNCTION(1)");
            fail("an unknown function must not evaluate");
        } catch (UtilEvalError e) {
            // The error message must name the unknown function.
            assertTrue(e.getMessage().indexOf("NOSUCHFUNCTION") >= 0);
        }
        try {
            c.evalValue("1 + * 2");
            fail("a bad formula must not evaluate");
        } catch (UtilEvalError e) {
            // expected
        }
        try {
            // parse alone reports the unclosed call as an ANTLRException, not as a UtilEvalError.
            c.parse("SUM(A1");
            fail("an unclosed call must not parse");
        } catch (antlr.ANTLRException e) {
            // expected
        }
    }

    @Test
    public void testCurrentValueAndCalculatorVariables() throws Exception {
        Calculator c = calculator();
        // The current value 4 answers $$$ while this namespace is pushed.
        CurrentValueNameSpace ns = new CurrentValueNameSpace(new Integer(4));
        c.pushNameSpace(ns);
        // A variable set on the calculator is read back by the same name.
        c.set("$date", "today");
        assertEquals(new Integer(8), c.evalValue("$$$ * 2"));
        assertEquals("today", c.evalValue("$date"));
        c.removeNameSpace(ns);
        // Once the namespace is removed, $$$ evaluates to null.
        assertNull(c.evalValue("$$$"));
    }

    @Test
    public void testLayeredReference() throws Exception {
        // the horizontal form CROSSLAYERTOTAL builds: ";" puts the dimensions after it on the up side
        ColumnRowRange range = Calculator.relatedColumnRowRangeArray("D1[A1:-1,;B1:!-1,C1:+2]{D1 > $D1}")[0];
        // A1:-1 stands before the semicolon, so it is the only left dimension: a subtraction with
        // index 1.
        LocationDim[] left = range.getFrom().getLeftLocation().getDims();
        LocationDim[] up = range.getFrom().getUpLocation().getDims();
        assertEquals(1, left.length);
        assertEquals(LocationDim.SUBTRACT, left[0].getOp());
        assertEquals(1, left[0].getIndex());
        assertEquals(2, up.length);
        // B1:!-1 is the first up dimension; B1 is ColumnRow.valueOf(1, 0), the ! makes it
        // absolute, and its index is -1.
        assertEquals(ColumnRow.valueOf(1, 0), up[0].getColumnrow());
        assertEquals(LocationDim.ABSOLUTE, up[0].getOp());
        assertEquals(-1, up[0].getIndex());
        // C1:+2 is the second up dimension, an addition.
        assertEquals(LocationDim.ADD, up[1].getOp());
        // The braced part after the dimensions is kept as the condition.
        assertNotNull(range.getFrom().getCondition());
        ColumnRowRange all = Calculator.relatedColumnRowRangeArray("A1[!0]")[0];
        // !0 as the left dimension stands for the whole left side and yields the shared ALL
        // location.
        assertSame(ColumnRowLocation.ALL, all.getFrom().getLeftLocation());
    }

    @Test
    public void testRelatedCellsAndParameters() throws Exception {
        // The range A1:B2 expands to four cells and C3 makes the fifth; the Sheet2 reference is
        // not counted.
        ColumnRow[] cells = CalculatorUtils.relatedColumnRowArray("=SUM(A1:B2) + C3 + Sheet2!D4");
        assertEquals(5, cells.length);
        // The range cells come first, so the last entry is C3, at column 2 and row 2.
        assertEquals(ColumnRow.valueOf(2, 2), cells[4]);
        // $a appears twice but is listed once, in order of first appearance, and the cell A1 is
        // not a parameter.
        String[] parameters = Calculator.relatedParameters("$a + $b * A1 + $a");
        assertEquals(2, parameters.length);
        assertEquals("a", parameters[0]);
        assertEquals("b", parameters[1]);
    }

    @Test
    public void testExStatementRewritesReferences() {
        Calculator c = calculator();
        final Object[] recordedFor = new Object[1];
        // The ExTool rewrites each local reference to column B at the source row plus 10, so A1
        // (row 0) becomes B10, and each reference to another sheet becomes Z1 on that sheet.
        c.setAttribute(ExTool.TAG, new ExTool() {
            public String ex(CalculatorProvider calculator, ColumnRowRange range) {
                recordedFor[0] = calculator.getAttribute(ColumnRow.class);
                return "B" + (range.getFrom().getTargetColumnRow().getRow() + 10);
            }

            public String exSIL(CalculatorProvider calculator, String sheetName, ColumnRowRange range) {
                return "'" + sheetName + "'!Z1";
            }

            public List exBoxes(ColumnRowRange range) {
                return null;
            }

            public void setCreateRelation(boolean createRelation) {
            }
        });
        // The rewritten statement comes back with its spaces removed, and the sheet name keeps its
        // quotes.
        assertEquals("SUM(B10,'S 1'!Z1)*2", c.exStatement(ColumnRow.valueOf(4, 4), "SUM(A1, 'S 1'!C3) * 2"));
        // the references are recorded for the given cell, only while the statement is written
        assertEquals(ColumnRow.valueOf(4, 4), recordedFor[0]);
        // After exStatement returns, the calculator no longer holds the ColumnRow attribute.
        assertNull(c.getAttribute(ColumnRow.class));
        // A statement that cannot be parsed gives null instead of an exception.
        assertNull(c.exStatement(null, "SUM(("));
    }

    @Test
    public void testMoveReferencesOnInsertedRow() {
        Calculator c = Calculator.createCalculator();
        // A1 stays where it is, while A3 and the range B3:C5 each move down one row.
        assertEquals("A1+A4*SUM(B4:C6)", c.onAddDeleteColumnOrRow("A1+A3*SUM(B3:C5)", 1, 1, -1, 0));
        // C1 moves left to B1, and the reference to Sheet2 is left unchanged.
        assertEquals("B1+Sheet2!C3", c.onAddDeleteColumnOrRow("C1+Sheet2!C3", -1, 0, 2, -1));
        // The cell before the brackets and the cells inside them move alike: D1, A1 and B1 each
        // move down one row, and the dimension operators are kept.
        assertEquals("D2[A2:-1,;B2:!-1]", c.onAddDeleteColumnOrRow("D1[A1:-1,;B1:!-1]", 0, 1, -1, 0));
    }
}
