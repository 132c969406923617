/*
 * Base for ad-hoc datasets. Subclasses name their type, their icon and the TableData that actually
 * fetches data. This class keeps a description, hands data and parameter requests to a TableData
 * that createTableData builds anew for each request, and writes the shared parts of JSON and XML.
 * Subclass serializers call these first and then add their own fields.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 即时查询用的数据集: 类型, 描述与图标, 数据来自子类给出的表数据.
 */
public abstract class ADHOCTableData implements TableData {
	private String description;

	/**
	 * 数据集的类型, 与子类的TYPE相同
	 */
	public abstract int getType();

	/**
	 * 列表中显示的图标的样式类
	 */
	public abstract String getIconClass();

	/**
	 * 实际取数的表数据
	 */
	protected abstract TableData createTableData();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 计算器为空时用新的计算器
	 */
	public DataModel createDataModel(Calculator calculator) {
		// When the subclass has no source, EMPTY_DATAMODEL is returned without calling anything.
		// Otherwise a null calculator is replaced by a new one before delegating.
		TableData td = createTableData();
		if (td == null) {
			return DataModel.EMPTY_DATAMODEL;
		}
		return td.createDataModel(calculator == null ? Calculator.createCalculator() : calculator);
	}

	public DataModel createDataModel(Calculator calculator, String sessionID) {
		// The session id and report index are ignored; both overloads give the same result as the
		// single-argument form.
		return createDataModel(calculator);
	}

	public DataModel createDataModel(Calculator calculator, int reportIndex) {
		return createDataModel(calculator);
	}

	public Parameter[] getParameters(Calculator calculator) {
		TableData td = createTableData();
		// With no source the dataset has no parameters; otherwise the request goes to a newly
		// built source.
		return td == null ? new Parameter[0] : td.getParameters(calculator);
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("type", getType());
		// A missing description is written as an empty string, so parseJSON later reads back an
		// empty string rather than null.
		jo.put("description", description == null ? "" : description);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("description")) {
			description = jo.getString("description");
		}
	}

	public void readXML(XMLableReader reader) {
		// Only the ADHOCAttr child sets the description, and a node without the attribute sets it
		// to null.
		if (reader.isChildNode() && "ADHOCAttr".equals(reader.getTagName())) {
			description = reader.getAttrAsString("description", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ADHOCAttr");
		if (description != null) {
			writer.attr("description", description);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the copy refers to the same field values as the
		// original.
		return super.clone();
	}
}
