/*
 * A checked exception for a failed email send, built from a message or around a cause.
 */
package com.fr.schedule.output;

/**
 * 发送邮件失败.
 */
public class EmailException extends Exception {

	public EmailException(String message) {
		super(message);
	}

	public EmailException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
