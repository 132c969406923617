/*
 * Evaluates a two-operand node, always evaluating the left operand first. "&&" and "||" are
 * handled here with Java's short-circuit operators on the Operators.toBoolean results. Every other
 * operator is passed, together with both values, to Operators.binary.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * left OP right for the arithmetic, comparison and logic operators; && and || evaluate the right
 * side only when the left does not decide.
 */
public class BinaryOperation extends Node {

    private String op;
    private Node left;
    private Node right;

    public BinaryOperation(String op, Node left, Node right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object l = left.evalValue(calculator);
        if ("&&".equals(op)) {
            // When the left side is false, the right node is never evaluated, so its errors or
            // side effects do not occur; the result is a Boolean either way.
            return Boolean.valueOf(Operators.toBoolean(l) && Operators.toBoolean(right.evalValue(calculator)));
        }
        if ("||".equals(op)) {
            // Likewise, when the left side is true, the right node is skipped.
            return Boolean.valueOf(Operators.toBoolean(l) || Operators.toBoolean(right.evalValue(calculator)));
        }
        return Operators.binary(op, l, right.evalValue(calculator));
    }

    public String exString(CalculatorProvider calculator) {
        return left.exString(calculator) + op + right.exString(calculator);
    }

    public void traversal(List list) {
        list.add(this);
        left.traversal(list);
        right.traversal(list);
    }

    public String toString() {
        // The operands are joined to the operator with no spaces or added brackets.
        return left + op + right;
    }
}
