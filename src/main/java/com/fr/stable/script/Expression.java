/*
 * Wraps the root node of a parsed formula: evaluating, writing out and walking the formula pass
 * straight to that root, and a full walk picks out the nodes referring to other sheets or blocks.
 */
package com.fr.stable.script;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole parsed formula around its root node.
 */
public class Expression extends Node {

    private Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return root.eval(calculator);
    }

    public String exString(CalculatorProvider calculator) {
        return root.exString(calculator);
    }

    /**
     * Only the root and the nodes under it are added; the Expression itself is not.
     */
    public void traversal(List list) {
        root.traversal(list);
    }

    /**
     * Adds the references to other sheets to list.
     */
    public void trav4HuntSIL(List list) {
        hunt(list, SheetIntervalLiteral.class);
    }

    /**
     * Adds the references to other blocks to list.
     */
    public void trav4HuntBIL(List list) {
        hunt(list, BlockIntervalLiteral.class);
    }

    /**
     * Walks into a fresh list first, so list gains only the nodes of the given class, in walk
     * order, and keeps what it held.
     */
    private void hunt(List list, Class type) {
        List all = new ArrayList();
        traversal(all);
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                list.add(all.get(i));
            }
        }
    }

    public String toString() {
        return root.toString();
    }
}
