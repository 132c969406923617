/*
 * Gathers, for one column, the distinct groups found by getGroup and the raw values passed to
 * addData, along with their running count and numeric sum, which summary functions such as
 * SumFunction read after traversal.
 */
package com.fr.data.impl;

import com.fr.stable.Primitive;

import java.util.ArrayList;

/**
 * 一列的分组结果(Group的列表), 以及汇总时的计数, 和与值列表.
 */
public class GroupList {
	private ArrayList g = new ArrayList();
	private ArrayList v_list = new ArrayList();
	private int counter = 0;
	private double sum = 0;

	public ArrayList getG() {
		return g;
	}

	public ArrayList getV_list() {
		return v_list;
	}

	public int getCounter() {
		return counter;
	}

	public double getSum() {
		return sum;
	}

	/**
	 * 加入一个值: 计数加一, 数字计入和
	 */
	public void addData(Object value) {
		v_list.add(value);
		counter++;
		if (value instanceof Number) {
			sum += ((Number) value).doubleValue();
		} else if (value != null && value != Primitive.NULL) {
			try {
				sum += Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
				// 不是数字时不计入和
			}
		}
	}

	/**
	 * 值为value的组, 没有时新建
	 */
	public Group getGroup(Object value) {
		// A linear search keeps the groups in first-seen order, so each lookup grows with the
		// number of groups.
		for (int i = 0; i < g.size(); i++) {
			Group group = (Group) g.get(i);
			if (value == null ? group.getValue() == null : value.equals(group.getValue())) {
				return group;
			}
		}
		Group group = new Group(value);
		g.add(group);
		return group;
	}
}
