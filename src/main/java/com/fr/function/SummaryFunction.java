package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * A function that folds its arguments into one number: it starts from init() and combines the
 * number parseObject gives for each argument with operation.
 */
public abstract class SummaryFunction extends AbstractFunction {

    public Object run(Object[] args) {
        // With no arguments the result is init() itself, which is 0 for SUM.
        double result = this.init();
        for (int i = 0; i < args.length; i++) {
            // Arguments are folded left to right, so SUM(1,2,3) is ((0+1)+2)+3.
            result = this.operation(result, this.parseObject(args[i]));
        }
        return FunctionHelper.asNumber(result);
    }

    protected abstract double init();

    protected abstract double operation(double total, double value);

    protected abstract double parseObject(Object value);

    public Function.Type getType() {
        return MATH;
    }
}
