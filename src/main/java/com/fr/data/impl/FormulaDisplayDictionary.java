/*
 * Turns the rows of a table data into dictionary entries. loadEntries asks the subclass for the
 * table data, reads every row into Dictionary.MV pairs of the key and value columns, and then
 * releases the data model. entrys and get both rebuild this list on every call, so nothing is
 * cached between lookups. The two column indexes are the only state; createJSON and parseJSON
 * round-trip them, and equals compares them.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 来自表数据的数据字典: 实际值取keyColumnIndex列, 显示值取valueColumnIndex列(都从0开始).
 * 表数据由子类给出; 字典的条件由用它的控件按每个实际值判断, 这里给出全部的行.
 */
public abstract class FormulaDisplayDictionary extends AbstractDict {
	/**
	 * Both indexes default to column 0, so an unconfigured dictionary maps each value to itself.
	 */
	private int keyColumnIndex = 0;
	private int valueColumnIndex = 0;

	public int getKeyColumnIndex() {
		return keyColumnIndex;
	}

	public void setKeyColumnIndex(int keyColumnIndex) {
		this.keyColumnIndex = keyColumnIndex;
	}

	public int getValueColumnIndex() {
		return valueColumnIndex;
	}

	public void setValueColumnIndex(int valueColumnIndex) {
		this.valueColumnIndex = valueColumnIndex;
	}

	/**
	 * 字典的数据来源
	 */
	protected abstract TableData asTableData(Calculator calculator);

	/**
	 * 全部的实际值-显示值对(Dictionary.MV)
	 */
	public Iterator entrys(Calculator calculator) {
		return loadEntries(calculator).iterator();
	}

	/**
	 * 实际值对应的显示值, 没有时为null
	 */
	public Object get(Object key, Calculator calculator) {
		List entries = loadEntries(calculator);
		for (int i = 0; i < entries.size(); i++) {
			Dictionary.MV mv = (Dictionary.MV) entries.get(i);
			// Matches on equality first and then on string form, so an Integer key 1 finds a model
			// value read as the String "1"; the first matching row wins.
			if (ComparatorUtils.equals(mv.getModel(), key)
					|| (mv.getModel() != null && key != null && ComparatorUtils.equals(mv.getModel().toString(), key.toString()))) {
				return mv.getView();
			}
		}
		return null;
	}

	private List loadEntries(Calculator calculator) {
		List list = new ArrayList();
		TableData tableData = asTableData(calculator);
		// A null table data yields an empty list, so get returns null and entrys returns an empty
		// iterator.
		if (tableData == null) {
			return list;
		}
		DataModel model = null;
		try {
			model = tableData.createDataModel(calculator);
			// hasRow drives the loop, so a model that learns its size only while reading still
			// stops at its last row.
			for (int row = 0; model.hasRow(row); row++) {
				list.add(new Dictionary.MV(model.getValueAt(row, keyColumnIndex), model.getValueAt(row, valueColumnIndex)));
			}
		} catch (Exception e) {
			// Any failure while reading is logged and the rows read so far are kept, so a partial
			// dictionary is returned instead of an exception.
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				// Release runs even after a read failure; the null check covers createDataModel
				// itself throwing.
				if (model != null) {
					model.release();
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return list;
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("keyIndex", keyColumnIndex);
		jo.put("valueIndex", valueColumnIndex);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		// A missing key leaves the current index unchanged instead of resetting it to 0.
		if (jo.has("keyIndex")) {
			keyColumnIndex = jo.getInt("keyIndex");
		}
		if (jo.has("valueIndex")) {
			valueColumnIndex = jo.getInt("valueIndex");
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof FormulaDisplayDictionary && super.equals(obj)
				&& ((FormulaDisplayDictionary) obj).keyColumnIndex == keyColumnIndex
				&& ((FormulaDisplayDictionary) obj).valueColumnIndex == valueColumnIndex;
	}
}
