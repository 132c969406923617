/*
 * Describes a delimited text file used as table data: its path, delimiter, header flag, a flag for
 * ignoring an extra delimiter, and optional parameters. createDataModel resolves the parameters
 * through the calculator and passes all settings to a TextDataModel. It uses the path as given
 * when it contains "http" and otherwise joins it to the current environment's path. readXML and
 * writeXML round-trip the settings, storing a tab delimiter as the marker "TTT".
 */
package com.fr.data.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要存储的属性是文件路径和分隔符，只读，不更新
 */
public class TextTableData extends FileTableData implements XMLable, DirectoryConnectionContainer {
	private String delimiter;

	/**
	 * Set from XML or by callers and may be null, which getParameters reports as an empty array.
	 */
	private Parameter[] params;

	private boolean isIgnoreOneMoreDelimiter;

	private String filePath;

	private boolean needColumnName;

	public TextTableData() {
		// A new instance ignores an extra delimiter, has needColumnName false, and starts with no
		// delimiter or path.
		this.delimiter = null;
		this.isIgnoreOneMoreDelimiter = true;
		this.filePath = null;
		this.needColumnName = false;
	}

	public Parameter[] getParams() {
		return params;
	}

	public void setParams(Parameter[] params) {
		this.params = params;
	}
	
	public Parameter[] getParameters(Calculator calculator){
		return  params == null ? new Parameter[0] : params;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean needColumnName() {
		return needColumnName;
	}

	public void setNeedColumnName(boolean needColumnName) {
		this.needColumnName = needColumnName;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public DataModel createDataModel(Calculator cal) {
		// The processed parameters replace the stored array only when the result is non-empty, so
		// the field keeps the latest non-empty set and later calls start from it.
		Parameter[] newParames = Parameter.providers2Parameter(Calculator.processParameters(cal, params));
	    params = newParames.length ==0? params: newParames;
		
		// A path containing "http" anywhere is passed on unchanged; any other path is joined to
		// the environment path, so "data/a.txt" becomes the environment path followed by
		// data/a.txt.
		if (filePath.indexOf("http") != -1)
			return new TextDataModel(filePath, delimiter, needColumnName, isIgnoreOneMoreDelimiter, params);
		else
			return new TextDataModel(StableUtils.pathJoin(new String[] { FRContext.getCurrentEnv().getPath(), filePath }),
					delimiter, needColumnName, isIgnoreOneMoreDelimiter, params);
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public boolean isIgnoreOneMoreDelimiter() {
		return isIgnoreOneMoreDelimiter;
	}

	public void setIgnoreOneMoreDelimiter(boolean isIgnoreOneMoreDelimiter) {
		this.isIgnoreOneMoreDelimiter = isIgnoreOneMoreDelimiter;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("TextTableDataAttr".equals(tagName)) {
				String value = reader.getAttrAsString("delimiter", null);
				// "TTT" is the stored form of a tab, as written by writeXML.
				if (value != null)
					if (value.equals("TTT"))
						setDelimiter("\t");
					else
						setDelimiter(value);
				value = reader.getAttrAsString("filePath", null);
				if (value != null)
					filePath = value;
				value = reader.getAttrAsString("needColumnName", null);
				// Boolean parsing accepts "true" in any letter case; any other present value gives
				// false.
				if (value != null)
					setNeedColumnName((new Boolean(value)).booleanValue());
				// Only the exact string "true" turns this flag on; any other present value turns
				// it off.
				value = reader.getAttrAsString("isIgnoreOneMoreDelimiter", null);
				if (value != null)
					if (value.equals("true"))
						setIgnoreOneMoreDelimiter(true);
					else
						setIgnoreOneMoreDelimiter(false);
			}else if ("Parameters".equals(tagName)) {
				final List tmpParameterList = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						if ("Parameter".equals(reader.getTagName())) {
							tmpParameterList.add(BaseXMLUtils.readParameter(reader));
						}
					}
				});
				
				// An empty Parameters element leaves the existing params unchanged.
				if(tmpParameterList.size() > 0){
					params = new Parameter[tmpParameterList.size()];
					tmpParameterList.toArray(params);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		String temp_Delimiter = delimiter;
		// Only the copy that is written out holds "TTT"; the field keeps the real tab.
		if ("\t".equals(temp_Delimiter))
			temp_Delimiter = "TTT";
		writer.startTAG("TextTableDataAttr")
		.attr("delimiter", temp_Delimiter).attr("needColumnName",
				needColumnName()).attr("isIgnoreOneMoreDelimiter", isIgnoreOneMoreDelimiter())
				.attr("filePath", getFilePath()).end();
		StableXMLUtils.writeParameters(writer, params);
	}

	public boolean equals(Object obj) {
		// Parameters are not compared, so two sources that differ only in their parameters count
		// as equal.
		return (obj instanceof TextTableData) && isIgnoreOneMoreDelimiter == ((TextTableData) obj).isIgnoreOneMoreDelimiter
				&& needColumnName == ((TextTableData) obj).needColumnName
				&& ComparatorUtils.equals(delimiter, ((TextTableData) obj).delimiter)
				&& ComparatorUtils.equals(filePath, ((TextTableData) obj).filePath);
	}
}
