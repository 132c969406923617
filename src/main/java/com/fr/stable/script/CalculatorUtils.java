package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a formula refers to, found without evaluating it.
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * Every cell of the current sheet the formula refers to, each once: a range gives all the
     * cells it covers.
     */
    public static ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        List nodes = new ArrayList();
        // The parse tree's nodes are gathered and only cell references are kept. Nothing is
        // evaluated.
        FormulaParser.parse(statement).traversal(nodes);
        // Drops repeats and keeps the order in which cells are first met.
        Set cells = new LinkedHashSet();
        for (int i = 0; i < nodes.size(); i++) {
            if (!(nodes.get(i) instanceof ColumnRowRange)) {
                continue;
            }
            ColumnRowRange range = (ColumnRowRange) nodes.get(i);
            // Locations and conditions are left aside; only the template cells count.
            ColumnRow from = range.getFrom().getTargetColumnRow();
            // A single cell has no second corner, so from serves as both.
            ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
            // min and max make B2:A1 cover the same cells as A1:B2. Columns go outer, so the order
            // is A1, A2, B1, B2.
            for (int c = Math.min(from.column, to.column); c <= Math.max(from.column, to.column); c++) {
                for (int r = Math.min(from.row, to.row); r <= Math.max(from.row, to.row); r++) {
                    cells.add(ColumnRow.valueOf(c, r));
                }
            }
        }
        return (ColumnRow[]) cells.toArray(new ColumnRow[cells.size()]);
    }
}
