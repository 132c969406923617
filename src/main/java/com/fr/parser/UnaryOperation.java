/*
 * Evaluates the operand once through evalValue, then applies Operators.not for ! and
 * Operators.negate for -. Write-outs put the operator directly before the operand, with no space.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * -x, +x or !x.
 */
public class UnaryOperation extends Node {

    private String op;
    private Node operand;

    public UnaryOperation(String op, Node operand) {
        this.op = op;
        this.operand = operand;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object value = operand.evalValue(calculator);
        if ("!".equals(op)) {
            return Operators.not(value);
        }
        if ("-".equals(op)) {
            return Operators.negate(value);
        }
        // Reached for + and for any other op, which returns the operand's value unchanged, even
        // when it is text.
        return value;
    }

    public String exString(CalculatorProvider calculator) {
        return op + operand.exString(calculator);
    }

    public void traversal(List list) {
        list.add(this);
        operand.traversal(list);
    }

    public String toString() {
        return op + operand;
    }
}
