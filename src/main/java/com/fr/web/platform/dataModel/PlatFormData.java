/*
 * Stores named values as ordered pairs in two parallel lists, where a name and its value share one
 * index. The put overloads add values, boxing primitives. Typed getters read them back by name and
 * convert Boolean, Number or String values, and the index methods read or replace a value by
 * position.
 */
package com.fr.web.platform.dataModel;

import java.util.ArrayList;

public class PlatFormData {
	/**
	 * Each value sits at the same index as its name in nameList; every put appends to both lists
	 * together, so their sizes stay equal.
	 */
	private ArrayList dataList = new ArrayList();
	private ArrayList nameList = new ArrayList();
	/**
	 * 根据索引值获取存储的名字
	 * @param index 索引值
	 * @return  名字符串
	 */
	public String getNameIndex(int index) {
		if(index >= nameList.size()) return null;
		return (String)nameList.get(index);
	}
	/**
	 * 根据名字来获得object
	 * @param name 名字
	 * @return object 返回数据
	 */
	public Object getData(String name) {
		// indexOf finds the first entry with that name, so a duplicate name reads the earliest
		// value; an unknown name gives -1, and the list get then throws IndexOutOfBoundsException.
		return dataList.get(nameList.indexOf(name));
	}
	/**
	 * 根据索引值获得Data
	 * @param index 索引值
	 * @return 字符串
	 * @throws Exception 抛出异常
	 */
	public String getDataIndex(int index) throws Exception {
		if(index >= nameList.size()) return null;
		Object data = dataList.get(index);
		return data == null ? null : data.toString();
	}

	public void setValueIndex(int index, Object obj) {
		if(index >= nameList.size()) return ;
		dataList.set(index, obj);
	}
	
	/**
	 * 往里面存入数据
	 */
	public void put(String name, Object data) {
		nameList.add(name);
		dataList.add(data);
	}
	/**
	 * 往里面存入数据
	 */
	public void put(String name, int data) {
		nameList.add(name);
		dataList.add(new Integer(data));
	}
	
	public int size() {
		return nameList.size();
	}
	
	/**
	 * 往里面存入数据
	 */
	public void put(String name, boolean data) {
		nameList.add(name);
		dataList.add(new Boolean(data));
	}
	
	/**
	 * 往里面存入数据
	 */
	public void put(String name, long data) {
		nameList.add(name);
		dataList.add(new Long(data));
	}
	/**
	 * 通过名字获取字符串
	 */
	public String getString(String name) throws Exception {
		Object data = getData(name);
		return data == null ? null : data.toString();
	}
	/**
	 * 通过名字获取布尔值
	 */
	public boolean getBoolean(String name) throws Exception {
		Object data = getData(name);
		if(data == null) return false;
		
		// A null value yields false; a Boolean, or the text "true" or "false" in any case, is
		// accepted, and any other value throws a plain Exception.
		if(data.equals(Boolean.FALSE) || ((data instanceof String) && ((String)data).equalsIgnoreCase("false"))) return false;
		if(data.equals(Boolean.TRUE) || ((data instanceof String) && ((String)data).equalsIgnoreCase("true"))) return true;
		throw new Exception();
	}
	/**
	 * 通过名字获取整型数据
	 */
	public int getInt(String name) throws Exception {
		Object data = getData(name);
		if(data instanceof Number) {
			return ((Number)data).intValue();
		}else {
			// A value that is not a Number must be a String; it is parsed as a double and
			// truncated toward zero, so "3.9" gives 3 and "-3.9" gives -3.
			return (int)Double.valueOf((String)data).doubleValue();
		}
	}
	/**
	 * 通过名字获取Long型数据
	 */
	public long getLong(String name) throws Exception {
		Object data = getData(name);
		if(data instanceof Number) {
			return ((Number)data).longValue();
		}else {
			return (long)Double.valueOf((String)data).doubleValue();
		}
	}
}
