/*
 * A checked exception with an optional message; BuiltInSQLSubmiter.execute catches it to skip
 * submitting.
 */
package com.fr.report.write;

/**
 * 不满足提交条件: 提交器的条件计算为假时抛出, 此时不提交.
 */
public class MismatchException extends Exception {

	public MismatchException() {
	}

	public MismatchException(String message) {
		super(message);
	}
}
