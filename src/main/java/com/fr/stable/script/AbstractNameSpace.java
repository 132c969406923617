package com.fr.stable.script;

/**
 * A name space that knows no name and no function; subclasses answer what they hold.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * Null means the name is unknown here, so the calculator asks the next name space.
     */
    public Object getVariable(Object name, CalculatorProvider calculator) {
        return null;
    }

    public Function getMethod(Object name, CalculatorProvider calculator) {
        return null;
    }
}
