/*
 * Node for an array literal. eval builds an FArray holding each element's evaluated value in
 * source order. exString and toString print the elements comma-joined inside brackets. traversal
 * lists this node before the nodes of its elements.
 */
package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * [a, b, ...]: an FArray of the values of the elements.
 */
public class ArrayLiteral extends Atom {

    private Node[] elements;

    public ArrayLiteral(Node[] elements) {
        this.elements = elements;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        FArray array = new FArray();
        for (int i = 0; i < elements.length; i++) {
            // Elements are evaluated one at a time; a UtilEvalError from any of them ends the
            // build and propagates.
            array.add(elements[i].evalValue(calculator));
        }
        return array;
    }

    public String exString(CalculatorProvider calculator) {
        return "[" + FormulaParser.join(elements, calculator) + "]";
    }

    public void traversal(List list) {
        list.add(this);
        for (int i = 0; i < elements.length; i++) {
            elements[i].traversal(list);
        }
    }

    public String toString() {
        // A null calculator makes join use each element's toString instead of its exString.
        return "[" + FormulaParser.join(elements, null) + "]";
    }
}
