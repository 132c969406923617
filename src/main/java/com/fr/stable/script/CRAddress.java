package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * &amp;A1: the position (expansion level) of the current expansion of cell A1.
 */
public class CRAddress extends Atom {

    private ColumnRow target;

    public CRAddress(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTarget() {
        return target;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // The whole node is the name; the name spaces decide its value.
        return calculator.resolveVariable(this);
    }

    public String toString() {
        // Written as "&" and the cell, as in "&A1".
        return "&" + target;
    }
}
