/*
 * A leaf that returns its stored value on every eval without using the calculator, and writes out
 * the kept source text rather than the value.
 */
package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A number or a string written in the formula.
 */
public class Literal extends Atom {

    private Object value;
    private String text;

    public Literal(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object eval(CalculatorProvider calculator) {
        return value;
    }

    public String toString() {
        return text;
    }
}
