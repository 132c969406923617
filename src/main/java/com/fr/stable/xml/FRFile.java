package com.fr.stable.xml;

import java.io.Serializable;

/**
 * A file a user uploaded into a cell: its content type, name and bytes.
 */
public class FRFile implements Serializable {

	private String type;
	private String fileName;
	/**
	 * The array is kept and handed out as it is, so a change to it shows on both sides.
	 */
	private byte[] bytes;

	public FRFile(String type, String fileName, byte[] bytes) {
		this.type = type;
		this.fileName = fileName;
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return this.bytes;
	}
}
