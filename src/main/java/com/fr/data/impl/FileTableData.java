/*
 * Base for table data read from a file, where subclasses supply the path and the single
 * createDataModel(Calculator). The session-ID and report-index overloads both ignore their extra
 * argument and delegate to that method, so a file is read the same way for every session and
 * report.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * 来自文件(环境目录下或网址)的表数据.
 */
public abstract class FileTableData implements TableData {

	/**
	 * 文件的路径, 相对环境目录或http地址
	 */
	public abstract String getFilePath();

	public abstract void setFilePath(String filePath);

	public abstract DataModel createDataModel(Calculator calculator);

	public DataModel createDataModel(Calculator calculator, String sessionID) {
		return createDataModel(calculator);
	}

	public DataModel createDataModel(Calculator calculator, int reportIndex) {
		return createDataModel(calculator);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
