/*
 * Checked exception thrown by importExcel2Book and appendRows when uploaded Excel data cannot be
 * put into a fill-in report.
 */
package com.fr.io.importer;

/**
 * 导入Excel数据到填报报表时, 因Excel内容与报表不符而失败; 消息会原样返回给客户端.
 */
public class WriteExcelImportException extends Exception {

	public WriteExcelImportException(String message) {
		super(message);
	}

	public WriteExcelImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
