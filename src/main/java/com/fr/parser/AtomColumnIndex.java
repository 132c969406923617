package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * #n: the n-th column (1-based) of the current row of a data set.
 */
public class AtomColumnIndex extends Atom {

    private int index;

    public AtomColumnIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Object eval(CalculatorProvider calculator) {
        // Passes itself, so the calculator can read the 1-based index through getIndex.
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return "#" + index;
    }
}
