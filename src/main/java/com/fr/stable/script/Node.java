package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A node of a parsed formula. eval gives what the node stands for (a reference gives what the
 * name spaces resolved, which may still need the value converter); toString gives the formula
 * text back; exString the text with references rewritten by the calculator's ExTool.
 */
public abstract class Node {

    public abstract Object eval(CalculatorProvider calculator) throws UtilEvalError;

    public String exString(CalculatorProvider calculator) {
        return toString();
    }

    /**
     * Adds this node and every node under it to list, parents before children.
     */
    public void traversal(List list) {
        // A leaf adds only itself; a node with children must override this and add them after
        // itself.
        list.add(this);
    }

    /**
     * The value of the node, that is what eval gives passed through the value converter.
     */
    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        // eval gives the raw result; the converter comes from the context, not from calculator.
        return CalculatorProviderContext.getValueConverter().result2Value(eval(calculator));
    }
}
