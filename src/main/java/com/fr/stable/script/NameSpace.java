package com.fr.stable.script;

/**
 * A scope the calculator asks for the value of a name and for a function by its name. The name is
 * the node the parser made: a String for a plain or $-name, or a reference node such as a
 * ColumnRowRange. A name space that does not know the name answers null.
 */
public interface NameSpace {

    /**
     * A known name whose value is null answers the same as an unknown name.
     */
    public Object getVariable(Object name, CalculatorProvider calculator);

    public Function getMethod(Object name, CalculatorProvider calculator);
}
