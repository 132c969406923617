/*
 * Eager singleton NTRecord whose only own behaviour is naming the table fr_ptrecord.
 */
package com.fr.record;

/**
 * 打印记录, 存在表fr_ptrecord中
 */
public class PrintRecord extends NTRecord {

	private static PrintRecord instance = new PrintRecord();

	public static PrintRecord getInstance() {
		return instance;
	}

	private PrintRecord() {
	}

	public String getTableName() {
		return "fr_ptrecord";
	}
}
