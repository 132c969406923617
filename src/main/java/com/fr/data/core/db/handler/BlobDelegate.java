/*
 * Pairs a Blob with a byte array given at construction and returns both as they were stored; it
 * reads nothing itself.
 */
package com.fr.data.core.db.handler;

import java.sql.Blob;

/**
 * 单元格中的Blob值: 保存读出的字节, 结果集关闭后仍可使用.
 */
public class BlobDelegate {
	private Blob blob;
	private byte[] bytes;

	public BlobDelegate(Blob blob, byte[] bytes) {
		this.blob = blob;
		this.bytes = bytes;
	}

	public Blob getBlob() {
		return blob;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
