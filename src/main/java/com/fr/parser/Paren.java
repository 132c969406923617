/*
 * Wraps one inner node and delegates evaluation to it unchanged. Both write-outs put brackets
 * around the inner node's text, so a formula rebuilt from the tree keeps its grouping.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * (expression), kept so that the formula is written out with its brackets.
 */
public class Paren extends Atom {

    private Node inner;

    public Paren(Node inner) {
        this.inner = inner;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return inner.eval(calculator);
    }

    public String exString(CalculatorProvider calculator) {
        return "(" + inner.exString(calculator) + ")";
    }

    public void traversal(List list) {
        // The bracket node is listed before the nodes of its inner subtree.
        list.add(this);
        inner.traversal(list);
    }

    public String toString() {
        return "(" + inner + ")";
    }
}
