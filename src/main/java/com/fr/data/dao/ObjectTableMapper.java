/*
 * Holds what is needed to map one class onto one table: the table, the field-column mappers,
 * unique keys given as groups of column names, an optional data-init job and how strictly the
 * table is checked. The mappers are split on demand into plain column mappers and relation
 * mappers, and every lookup scans the array again. When no table is set, it is derived lazily from
 * the class.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个类与一张表的映射: 表(默认 FR_T_类名), 字段映射, 唯一键(列名), 建表后的初始数据.
 */
public class ObjectTableMapper {
	private Class objectClass;
	private Table table;
	/**
	 * Starts empty and holds no null entries, because setFieldColumnMappers drops nulls before
	 * storing.
	 */
	private FieldColumnMapper[] fieldColumnMappers = new FieldColumnMapper[0];
	/**
	 * Each inner array lists the column names of one unique key. Null input is replaced by an
	 * empty array, so callers can iterate without a null check.
	 */
	private String[][] uniqueKeys = new String[0][];
	private DataInitJob dataInitJob;
	/** 0: 只检查表是否存在; 1: 还补上缺少的列 */
	private int checkTableExistLevel = 1;

	public ObjectTableMapper() {
	}

	public ObjectTableMapper(Class objectClass, FieldColumnMapper[] fieldColumnMappers) {
		this(objectClass, null, fieldColumnMappers);
	}

	public ObjectTableMapper(Class objectClass, FieldColumnMapper[] fieldColumnMappers, String[][] uniqueKeys) {
		this(objectClass, fieldColumnMappers, uniqueKeys, null);
	}

	public ObjectTableMapper(Class objectClass, FieldColumnMapper[] fieldColumnMappers, String[][] uniqueKeys, DataInitJob dataInitJob) {
		// Chains through the table-less constructor, so the table is derived from the class on the
		// first getTable call.
		this(objectClass, null, fieldColumnMappers);
		setUniqueKeys(uniqueKeys);
		this.dataInitJob = dataInitJob;
	}

	public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers) {
		this.objectClass = objectClass;
		this.table = table;
		setFieldColumnMappers(fieldColumnMappers);
	}

	public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers, int checkTableExistLevel) {
		this(objectClass, table, fieldColumnMappers);
		this.checkTableExistLevel = checkTableExistLevel;
	}

	public Class getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(Class objectClass) {
		this.objectClass = objectClass;
	}

	/**
	 * 表, 没有指定时是 FR_T_ 加类名
	 */
	public Table getTable() {
		// The derived table is FR_T_ followed by what DAOUtils.getClassNameWithOutPath returns. It
		// is cached in the field, so a later setObjectClass call does not change it.
		if (table == null && objectClass != null) {
			table = new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(objectClass));
		}
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public FieldColumnMapper[] getFieldColumnMappers() {
		return fieldColumnMappers;
	}

	public void setFieldColumnMappers(FieldColumnMapper[] fieldColumnMappers) {
		List list = new ArrayList();
		// A null array gives an empty array, and null entries are skipped, so optional mappers can
		// be passed as null.
		for (int i = 0; fieldColumnMappers != null && i < fieldColumnMappers.length; i++) {
			if (fieldColumnMappers[i] != null) {
				list.add(fieldColumnMappers[i]);
			}
		}
		this.fieldColumnMappers = (FieldColumnMapper[]) list.toArray(new FieldColumnMapper[list.size()]);
	}

	public String[][] getUniqueKeys() {
		return uniqueKeys;
	}

	public void setUniqueKeys(String[][] uniqueKeys) {
		this.uniqueKeys = uniqueKeys == null ? new String[0][] : uniqueKeys;
	}

	public DataInitJob getDataInitJob() {
		return dataInitJob;
	}

	public int getCheckTableExistLevel() {
		return checkTableExistLevel;
	}

	/**
	 * 主键映射, 没有时为null
	 */
	public PrimaryKeyFCMapper getPrimaryKeyMapper() {
		// Returns the first primary-key mapper in array order; any later one is ignored.
		for (int i = 0; i < fieldColumnMappers.length; i++) {
			if (fieldColumnMappers[i] instanceof PrimaryKeyFCMapper) {
				return (PrimaryKeyFCMapper) fieldColumnMappers[i];
			}
		}
		return null;
	}

	/**
	 * 对应表中一列的映射(不含关联)
	 */
	public FieldColumnMapper[] getColumnMappers() {
		List list = new ArrayList();
		for (int i = 0; i < fieldColumnMappers.length; i++) {
			// Relation mappers have no column in this table, so they are left out here and
			// returned by getRelationMappers instead.
			if (!fieldColumnMappers[i].isRelation()) {
				list.add(fieldColumnMappers[i]);
			}
		}
		return (FieldColumnMapper[]) list.toArray(new FieldColumnMapper[list.size()]);
	}

	public RelationFCMapper[] getRelationMappers() {
		List list = new ArrayList();
		for (int i = 0; i < fieldColumnMappers.length; i++) {
			if (fieldColumnMappers[i].isRelation()) {
				list.add(fieldColumnMappers[i]);
			}
		}
		return (RelationFCMapper[]) list.toArray(new RelationFCMapper[list.size()]);
	}

	/**
	 * 按字段名找列映射, 没有时再按列名, 都不区分大小写
	 */
	public FieldColumnMapper getColumnMapper(String name) {
		FieldColumnMapper[] mappers = getColumnMappers();
		for (int i = 0; i < mappers.length; i++) {
			// An exact field-name match wins over any case-insensitive match. For example, "id"
			// finds the field named id even if an earlier mapper's column is named ID.
			if (mappers[i].getFieldName().equals(name)) {
				return mappers[i];
			}
		}
		for (int i = 0; i < mappers.length; i++) {
			// The second pass accepts either the field name or the column name, ignoring case.
			// Relation mappers are never matched because only column mappers are scanned.
			if (mappers[i].getFieldName().equalsIgnoreCase(name) || mappers[i].getColumnName().equalsIgnoreCase(name)) {
				return mappers[i];
			}
		}
		return null;
	}

	public String toString() {
		return objectClass == null ? "ObjectTableMapper" : objectClass.getName() + "->" + getTable();
	}
}
