/*
 * A checked exception for a failed FTP transfer, built from a message or around a cause.
 */
package com.fr.schedule.output;

/**
 * FTP传送失败.
 */
public class FTPException extends Exception {

	public FTPException(String message) {
		super(message);
	}

	public FTPException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
