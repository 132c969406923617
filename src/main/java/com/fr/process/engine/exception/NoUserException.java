/*
 * Checked exception thrown when the next task has no valid handling user.
 */
package com.fr.process.engine.exception;

/**
 * 下一步任务没有有效的处理用户.
 */
public class NoUserException extends Exception {

	public NoUserException() {
		super("No user for the next task!");
	}
}
