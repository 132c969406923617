/*
 * Shared base for the actions run on the files a scheduled output produced. Each
 * getXxxFromOutputFile method picks one file through getFileBySuffix, using the matching suffix
 * constant. Subclasses give their settings as JSON through createJSONConfig. readXML and writeXML
 * do nothing, and clone is a plain Object copy.
 */
package com.fr.schedule.output;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.Serializable;

/**
 * 输出文件后续动作的公共部分: 从本次输出的文件中按格式(后缀)挑出要处理的文件.
 * 文件后缀与ScheduledOutput输出的一致: cpr为.cpr, excel为.xls, pdf为.pdf, word为.doc.
 */
public abstract class AbstractOutputFileAction implements OutputFileAction, Serializable {
	private static final long serialVersionUID = 1L;

	public static final String CPR_SUFFIX = ".cpr";
	public static final String EXCEL_SUFFIX = ".xls";
	public static final String PDF_SUFFIX = ".pdf";
	public static final String WORD_SUFFIX = ".doc";

	/**
	 * 第一个后缀为suffix(不分大小写)的文件, 没有时为null.
	 */
	protected static File getFileBySuffix(File[] files, String suffix) {
		// A null array gives null, as an empty one does, and null entries are skipped. With
		// several matches the earliest index wins, so {a.PDF, b.pdf} with .pdf gives a.PDF.
		if (files == null) {
			return null;
		}
		for (int i = 0; i < files.length; i++) {
			// Only the file name is lower-cased, so the suffix must already be lower case, as all
			// four constants are.
			if (files[i] != null && files[i].getName().toLowerCase().endsWith(suffix)) {
				return files[i];
			}
		}
		return null;
	}

	public File getCprFromOutputFile(File[] files) {
		return getFileBySuffix(files, CPR_SUFFIX);
	}

	public File getExcelFromOutputFile(File[] files) {
		return getFileBySuffix(files, EXCEL_SUFFIX);
	}

	public File getPdfFromOutputFile(File[] files) {
		return getFileBySuffix(files, PDF_SUFFIX);
	}

	public File getWordFromOutputFile(File[] files) {
		return getFileBySuffix(files, WORD_SUFFIX);
	}

	/**
	 * 动作的JSON配置, 由各动作的analyzeJSON读回.
	 */
	public abstract JSONObject createJSONConfig() throws JSONException;

	/**
	 * 动作的设置存在库中, XML里没有内容.
	 */
	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
