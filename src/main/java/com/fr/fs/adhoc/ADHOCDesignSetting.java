/*
 * Holds the report settings of an ad hoc report as JSON text, saved in a "ReportSetting" element
 * under an "ADHOCDesignSetting" root. The text is stored as given and parsed only in
 * getReportSetting, on each call. readFileContent parses a file into a new instance, and
 * errorHandler gives a default one whose settings are "{}".
 */
package com.fr.fs.adhoc;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 即时查询报表的设置文件(.ads): 报表设置的JSON文本, 存在元素ReportSetting中
 */
public class ADHOCDesignSetting implements XMLable, XMLFileReader, Serializable {
	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "ADHOCDesignSetting";
	private static final String SETTING_TAG = "ReportSetting";

	/**
	 * Defaults to "{}", so an untouched setting parses to an empty object.
	 */
	private String reportSetting = "{}";

	public ADHOCDesignSetting() {
	}

	/**
	 * @param reportSetting 报表设置的JSON文本
	 */
	public ADHOCDesignSetting(String reportSetting) {
		this.reportSetting = reportSetting == null ? "{}" : reportSetting;
	}

	/**
	 * 报表设置; 文本不是JSON时为空的JSONObject
	 */
	public JSONObject getReportSetting() {
		try {
			// A new object is built on each call, so edits to it do not change the stored text;
			// store changes with setReportSetting.
			return new JSONObject(reportSetting);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return new JSONObject();
		}
	}

	public void setReportSetting(String reportSetting) {
		// Unlike the constructor, this stores null as it is.
		this.reportSetting = reportSetting;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && SETTING_TAG.equals(reader.getTagName())) {
			String value = reader.getElementValue();
			// A ReportSetting element with no text keeps the current text.
			if (value != null) {
				this.reportSetting = value;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG(SETTING_TAG).textNode(reportSetting).end();
		writer.end();
	}

	public Object readFileContent(XMLableReader reader) {
		ADHOCDesignSetting setting = new ADHOCDesignSetting();
		reader.readXMLObject(setting);
		return setting;
	}

	public Object errorHandler() {
		return new ADHOCDesignSetting();
	}

	/**
	 * The clone shares the text, which is an immutable String.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
