/*
 * Evaluates a call by resolving the function by name on every eval, filling one argument slot per
 * argument node and running the function on that array. Both write-outs rebuild NAME(...) through
 * FormulaParser.join: exString passes its calculator, and toString passes null.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * NAME(arg, ...): the function is looked up through the calculator's name spaces and run on the
 * values of the arguments; a function of type HA gets the argument nodes instead.
 */
public class FunctionCall extends Atom {

    private String name;
    private Node[] arguments;

    public FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // The lookup is not cached in the node. No match throws UtilEvalError instead of giving an
        // error value.
        Function function = calculator.resolveMethod(name);
        if (function == null) {
            throw new UtilEvalError("Function " + name + " is not found.");
        }
        Object[] args = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // For HA the function receives the argument node itself, unevaluated. Otherwise each
            // argument goes through evalValue, left to right.
            args[i] = function.getType() == Function.HA ? (Object) arguments[i] : arguments[i].evalValue(calculator);
        }
        return function.run(args);
    }

    public String exString(CalculatorProvider calculator) {
        return name + "(" + FormulaParser.join(arguments, calculator) + ")";
    }

    public void traversal(List list) {
        // Pre-order: this call comes before its argument subtrees, which follow in argument order.
        list.add(this);
        for (int i = 0; i < arguments.length; i++) {
            arguments[i].traversal(list);
        }
    }

    public String toString() {
        return name + "(" + FormulaParser.join(arguments, null) + ")";
    }
}
