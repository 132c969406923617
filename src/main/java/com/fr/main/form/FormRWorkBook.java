/*
 * Result workbook for forms: FormECReport sheets are added by name, it writes only the common
 * result XML under the FormRWorkBook tag, and readStream throws UnsupportedOperationException, so
 * it cannot be loaded from a stream.
 */
package com.fr.main.form;

import com.fr.main.result.AbstractResWorkBook;
import com.fr.report.form.FormECReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.util.Map;

/**
 * 表单的结果工作簿. 只在内存中使用, 不写成文件.
 */
public class FormRWorkBook extends AbstractResWorkBook implements FormWorkBook {

	public FormRWorkBook(Map parameterMap) {
		super(parameterMap);
	}

	public void addReport(String name, FormECReport report) {
		super.addReport(name, report);
	}

	public String openTag() {
		return "FormRWorkBook";
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
		writeCommonXML(writer);
	}

	public void readStream(InputStream in) throws Exception {
		throw new UnsupportedOperationException();
	}
}
