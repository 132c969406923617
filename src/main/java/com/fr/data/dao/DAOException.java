/*
 * Unchecked exception for DAO errors. The cause-only constructor takes its message from the cause,
 * and a null cause gives a null message.
 */
package com.fr.data.dao;

/**
 * 对象与表映射操作中的错误.
 */
public class DAOException extends RuntimeException {

	public DAOException(String message) {
		super(message);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}

	public DAOException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
