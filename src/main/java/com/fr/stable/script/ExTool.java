package com.fr.stable.script;

import java.util.List;

/**
 * Rewrites the cell references of a formula while the calculator writes the formula out again
 * (CalculatorProvider.exStatement). It is found among the calculator's attributes under TAG.
 */
public interface ExTool {

    /**
     * The attribute key under which the calculator holds the tool; ColumnRowRange.exString looks
     * it up by this key.
     */
    public static final String TAG = "ExTool";

    /**
     * The text that replaces a reference of the current sheet, or null to keep it.
     */
    public String ex(CalculatorProvider calculator, ColumnRowRange range);

    /**
     * The text that replaces a reference to the sheet named sheetName, or null to keep it.
     */
    public String exSIL(CalculatorProvider calculator, String sheetName, ColumnRowRange range);

    public List exBoxes(ColumnRowRange range);

    public void setCreateRelation(boolean createRelation);
}
