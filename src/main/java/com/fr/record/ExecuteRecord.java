/*
 * Eager singleton NTTRecord whose only own behaviour is naming the table fr_exerecord.
 */
package com.fr.record;

/**
 * 执行记录, 存在表fr_exerecord中
 */
public class ExecuteRecord extends NTTRecord {

	private static ExecuteRecord instance = new ExecuteRecord();

	public static ExecuteRecord getInstance() {
		return instance;
	}

	private ExecuteRecord() {
	}

	public String getTableName() {
		return "fr_exerecord";
	}
}
