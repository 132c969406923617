package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A cell reference A1 or a range A1:B3. The name spaces resolve it; when the formula is written
 * out again the calculator's ExTool may replace it.
 */
public class ColumnRowRange extends Atom {

    private ColumnRowLiteral from;
    /**
     * Null for a single cell.
     */
    private ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String exString(CalculatorProvider calculator) {
        ExTool tool = (ExTool) calculator.getAttribute(ExTool.TAG);
        // With no tool, or when ex gives null, the reference is kept as written.
        String s = tool == null ? null : tool.ex(calculator, this);
        return s == null ? toString() : s;
    }

    public String toString() {
        // Written as "A1" or "A1:B3".
        return to == null ? from.toString() : from + ":" + to;
    }
}
