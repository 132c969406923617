/*
 * Unchecked exception thrown when a finished task has no outgoing transition to follow.
 */
package com.fr.process.engine.exception;

/**
 * 任务完成后没有可走的出口跳转.
 */
public class NoBranchException extends RuntimeException {

	public NoBranchException() {
		super("No branch to continue the process!");
	}
}
