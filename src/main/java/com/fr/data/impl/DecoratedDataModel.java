/*
 * Presents several data models as one joined table. Each combination of one row from every model
 * is a candidate, and only candidates the condition accepts are kept. Columns are the models'
 * columns laid end to end and are found by locate. The accepted combinations are computed once, on
 * first row access, and cached as arrays of per-model row numbers.
 */
package com.fr.data.impl;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 几个数据集的组合: 各数据集的行两两组合(笛卡尔积), 只留下满足条件的组合.
 * 列依次是各数据集的列. 判断条件时, 列值以"列名"和"数据集名.列名"放入计算器.
 */
public class DecoratedDataModel extends AbstractDataModel {
	private DataModel[] dataModels;
	private String[] names;
	private Condition condition;
	private Calculator calculator;
	/** 每行是各数据集中的行号 */
	private List rows;

	public DecoratedDataModel(DataModel[] dataModels, String[] names, Condition condition, Calculator calculator) {
		// Null arrays become empty ones, so a decorator with no models has no columns and no rows.
		this.dataModels = dataModels == null ? new DataModel[0] : dataModels;
		this.names = names == null ? new String[0] : names;
		this.condition = condition;
		this.calculator = calculator;
	}

	public int getColumnCount() throws TableDataException {
		int count = 0;
		for (int i = 0; i < dataModels.length; i++) {
			count += dataModels[i].getColumnCount();
		}
		return count;
	}

	/**
	 * 第几个数据集的第几列
	 */
	private int[] locate(int columnIndex) throws TableDataException {
		// Example: for models with 2 and 3 columns, column 3 is column 1 of model 1, because 3 is
		// not below 2 and 3 - 2 = 1 is below 3. Indexes past the total throw.
		int index = columnIndex;
		for (int i = 0; i < dataModels.length; i++) {
			int count = dataModels[i].getColumnCount();
			if (index < count) {
				return new int[]{i, index};
			}
			index -= count;
		}
		throw new TableDataException("No column " + columnIndex);
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		int[] pos = locate(columnIndex);
		return dataModels[pos[0]].getColumnName(pos[1]);
	}

	public int getRowCount() throws TableDataException {
		return getRows().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		int[] pos = locate(columnIndex);
		int[] row = (int[]) getRows().get(rowIndex);
		return dataModels[pos[0]].getValueAt(row[pos[0]], pos[1]);
	}

	private synchronized List getRows() throws TableDataException {
		if (rows != null) {
			return rows;
		}
		rows = new ArrayList();
		if (dataModels.length == 0) {
			return rows;
		}
		int[] counts = new int[dataModels.length];
		for (int i = 0; i < dataModels.length; i++) {
			counts[i] = dataModels[i].getRowCount();
			// If any model is empty, no combination exists, so the result is empty and the
			// condition is never evaluated.
			if (counts[i] == 0) {
				return rows;
			}
		}
		int[] current = new int[dataModels.length];
		while (true) {
			if (accept(current)) {
				// current is changed in place below, so a copy is stored.
				rows.add(current.clone());
			}
			// Counts like an odometer: the last model's row advances fastest and rolls over to 0,
			// carrying into the model before it. For example, counts [2, 2] visit [0,0], [0,1],
			// [1,0], [1,1]. When the first model also rolls over, k drops below 0 and every
			// combination has been seen.
			int k = dataModels.length - 1;
			while (k >= 0 && ++current[k] >= counts[k]) {
				current[k] = 0;
				k--;
			}
			if (k < 0) {
				break;
			}
		}
		return rows;
	}

	private boolean accept(int[] row) throws TableDataException {
		// With no condition or no calculator, every combination is kept.
		if (condition == null || calculator == null) {
			return true;
		}
		Map map = new HashMap();
		List values = new ArrayList();
		for (int i = 0; i < dataModels.length; i++) {
			for (int c = 0, count = dataModels[i].getColumnCount(); c < count; c++) {
				Object value = dataModels[i].getValueAt(row[i], c);
				String column = dataModels[i].getColumnName(c);
				map.put(column, value);
				// A later column with the same plain name overwrites an earlier one in the map,
				// while the dataset-qualified name keeps both reachable. Models beyond the names
				// array get plain names only.
				if (i < names.length && names[i] != null) {
					map.put(names[i] + "." + column, value);
				}
				values.add(value);
			}
		}
		ParameterMapNameSpace ns = ParameterMapNameSpace.create(map);
		// The namespace is pushed for this one evaluation and removed in finally, so the shared
		// calculator does not keep row values, even after an exception.
		calculator.pushNameSpace(ns);
		try {
			return condition.eval(values.toArray(), calculator);
		} finally {
			calculator.removeNameSpace(ns);
		}
	}

	public void release() throws Exception {
		for (int i = 0; i < dataModels.length; i++) {
			// Releases every wrapped model; the cached row combinations are kept.
			dataModels[i].release();
		}
	}
}
