/*
 * Eager singleton NTTRecord whose only own behaviour is naming the table fr_exprecord.
 */
package com.fr.record;

/**
 * 导出记录, 存在表fr_exprecord中
 */
public class ExportRecord extends NTTRecord {

	private static ExportRecord instance = new ExportRecord();

	public static ExportRecord getInstance() {
		return instance;
	}

	private ExportRecord() {
	}

	public String getTableName() {
		return "fr_exprecord";
	}
}
