/*
 * A checked exception with only a message and an optional cause, and no fields of its own.
 */
package com.fr.write;

/**
 * 填报提交失败: 连接, 执行或提交数据库时的错误.
 */
public class WriteException extends Exception {

	public WriteException() {
	}

	public WriteException(String message) {
		super(message);
	}

	public WriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
