package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Resolves names through another calculator (for example the one of the sheet whose cells a
 * formula refers to).
 */
public class CalculatorNameSpace extends AbstractNameSpace {

    private Calculator calculator;

    public CalculatorNameSpace(Calculator calculator) {
        this.calculator = calculator;
    }

    public Object getVariable(Object name, CalculatorProvider provider) {
        // Returns null when it wraps the asking calculator. Otherwise a calculator that pushed a
        // name space around itself would recurse without end.
        return calculator == null || calculator == provider ? null : calculator.resolveVariable(name);
    }
}
