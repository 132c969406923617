/*
 * Signals a duplicate key on save; it only passes the message and cause on to DAOException.
 */
package com.fr.data.dao;

/**
 * 保存的对象与已有的行在主键或唯一键上重复.
 */
public class UniqueViolationException extends DAOException {

	public UniqueViolationException(String message, Throwable cause) {
		super(message, cause);
	}
}
