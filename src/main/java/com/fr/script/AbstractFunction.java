package com.fr.script;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

/**
 * Base of the formula functions: holds the calculator that runs the function.
 */
public abstract class AbstractFunction implements Function {

    private Calculator calculator;

    public void setCalculator(CalculatorProvider calculator) {
        // Any provider that is not a Calculator makes this cast throw ClassCastException.
        this.calculator = (Calculator) calculator;
    }

    public Calculator getCalculator() {
        return calculator;
    }

    /**
     * Functions are listed under OTHER unless they say otherwise.
     */
    public Function.Type getType() {
        return OTHER;
    }
}
