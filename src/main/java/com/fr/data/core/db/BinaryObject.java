/*
 * Wraps raw bytes read from a database; toString shows only the byte count, 0 for null.
 */
package com.fr.data.core.db;

/**
 * 从数据库读出的二进制值.
 */
public class BinaryObject {
	private byte[] bytes;

	public BinaryObject(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String toString() {
		return "BinaryObject[" + (bytes == null ? 0 : bytes.length) + "]";
	}
}
