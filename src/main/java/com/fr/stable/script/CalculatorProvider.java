package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * What evaluates formulas: its name spaces resolve names and functions, its attributes carry
 * the context (the current report, cell, tools) of the evaluation.
 */
public interface CalculatorProvider {

    /**
     * This holds the evaluation context. The ExTool used by exStatement sits under ExTool.TAG.
     */
    public Object getAttribute(Object key);

    public void setAttribute(Object key, Object value);

    public void removeAttribute(Object key);

    /**
     * A name space pushed later is asked before earlier ones, as resolveVariable does.
     */
    public void pushNameSpace(NameSpace nameSpace);

    public boolean removeNameSpace(NameSpace nameSpace);

    /**
     * Asks the name spaces, the last pushed first, for the value of name; null when none knows
     * it.
     */
    public Object resolveVariable(Object name);

    /**
     * The function of that name, ready to run, or null when no name space has it.
     */
    public Function resolveMethod(Object name);

    /**
     * Evaluates the formula (without its leading "="), giving what its root node resolves to.
     */
    public Object eval(String statement) throws UtilEvalError;

    /**
     * Evaluates the formula and passes the result through the value converter.
     */
    public Object evalValue(String statement) throws UtilEvalError;

    /**
     * The formula written out again with its references rewritten by the ExTool attribute, for
     * the cell cr; null when the formula does not parse.
     */
    public String exStatement(ColumnRow cr, String statement);

    public ColumnRow getCurrentColumnRow();
}
