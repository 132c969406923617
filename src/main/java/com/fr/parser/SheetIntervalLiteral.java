/*
 * Holds a sheet name and the reference atom written after "!". Evaluation hands the whole node,
 * not a name, to the calculator's resolveVariable. When writing out with a calculator, an ExTool
 * stored under ExTool.TAG may rewrite a range reference. Without a tool, or when the tool gives
 * null, the plain form from toString is used.
 */
package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

/**
 * A reference into another sheet: Sheet2!A1 or 'Sheet 2'!A1:B3.
 */
public class SheetIntervalLiteral extends Atom {

    private String sheetName;
    private Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Atom getSheetAtom() {
        return sheetAtom;
    }

    public Object eval(CalculatorProvider calculator) {
        return calculator.resolveVariable(this);
    }

    public String exString(CalculatorProvider calculator) {
        ExTool tool = (ExTool) calculator.getAttribute(ExTool.TAG);
        // Only ColumnRowRange atoms are offered to the tool; any other atom always falls back to
        // toString.
        if (tool != null && sheetAtom instanceof ColumnRowRange) {
            String s = tool.exSIL(calculator, sheetName, (ColumnRowRange) sheetAtom);
            if (s != null) {
                return s;
            }
        }
        return toString();
    }

    public String toString() {
        // The atom is written with its own toString, not with the calculator.
        return FormulaParser.quoteName(sheetName) + "!" + sheetAtom;
    }
}
