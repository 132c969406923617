package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A name: a parameter $name, a column or other variable name, or true, false, null. The name
 * spaces are asked for it as a String.
 */
public class Variable extends Atom {

    private String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object eval(CalculatorProvider calculator) {
        // true, false and null get no special handling here; the calculator resolves them like any
        // other name.
        return calculator.resolveVariable(name);
    }

    public String toString() {
        return name;
    }
}
