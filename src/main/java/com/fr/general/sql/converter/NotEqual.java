/*
 * Supplies the one shared condition object that every plain select's WHERE is set to. Its getters
 * ignore any stored operands and always return the literals 1 and 2, and isNot is fixed to false.
 */
package com.fr.general.sql.converter;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;

/**
 * Always-false condition "1 = 2".
 */
class NotEqual extends EqualsTo {
	private static final Expression LEFT_EXPRESSION = new LongValue("1");
	
	private static final Expression RIGHT_EXPRESSION = new LongValue("2");
	
	private static NotEqual singleton = new NotEqual();
	
	private NotEqual() {
		
	}
	
	public Expression getLeftExpression() {
		return LEFT_EXPRESSION;
	}
	
	public Expression getRightExpression() {
		return RIGHT_EXPRESSION;
	}
	
	public boolean isNot() {
		return false;
	}
	
	public static NotEqual getInstance() {
		return singleton;
	}
}
