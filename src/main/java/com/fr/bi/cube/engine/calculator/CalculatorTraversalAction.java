/*
 * Base for traversal actions that keep a running double sum, reset to zero on construction, and
 * report a result through getCalculatorValue.
 */
package com.fr.bi.cube.engine.calculator;

import com.fr.bi.cube.engine.index.TraversalAction;

public abstract class CalculatorTraversalAction implements TraversalAction {
	protected double sum;

	public CalculatorTraversalAction() {
		setSum(0);
	}

	abstract public double getCalculatorValue();

	public void setSum(double sum) {
		this.sum = sum;
	}

}
