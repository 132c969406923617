package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

/**
 * A bare name that reads as a cell, such as A1: the name spaces are asked for it as the cell
 * first, and as a plain name when none of them knows the cell.
 */
public class Ambiguity extends ColumnRowRange {

    private String name;

    public Ambiguity(String name, ColumnRow columnRow) {
        // A one-cell range: the cell as the start, with no end.
        super(new ColumnRowLiteral(columnRow), null);
        this.name = name;
    }

    public Object eval(CalculatorProvider calculator) {
        Object value = calculator.resolveVariable(this);
        // A null from the cell lookup also falls back to the name, even when the cell exists but
        // holds null.
        return value != null ? value : calculator.resolveVariable(name);
    }

    public String toString() {
        // Prints the name as it was written.
        return name;
    }
}
