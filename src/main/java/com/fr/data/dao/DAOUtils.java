/*
 * Reflection helpers the mappers rely on. They read and write bean fields of any visibility,
 * create beans through a no-argument constructor, derive ids from beans, numbers or id fields, and
 * convert database values into field types. setFieldValue runs every value through convert, so
 * each field write gets the same conversion.
 */
package com.fr.data.dao;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * 映射用到的反射工具: 读写(私有)字段, 创建对象, 值的类型转换.
 */
public class DAOUtils {

	private DAOUtils() {
	}

	/**
	 * 不含包名的类名, 例如 com.fr.fs.dao.TaskInfo 得到 TaskInfo
	 */
	public static String getClassNameWithOutPath(Class cls) {
		String name = cls.getName();
		int index = name.lastIndexOf('.');
		// A class without a package returns its full name, and a nested class keeps its dollar
		// part, e.g. a.B$C gives B$C.
		return index < 0 ? name : name.substring(index + 1);
	}

	/**
	 * 在类及其父类中找字段, 先按原名, 再不区分大小写
	 */
	public static Field findField(Class cls, String fieldName) {
		// The exact-name search stops before Object; a static field with that name is skipped and
		// the search moves on to the superclass.
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				if (!Modifier.isStatic(field.getModifiers())) {
					// setAccessible lets private fields be read and written.
					field.setAccessible(true);
					return field;
				}
			} catch (NoSuchFieldException e) {
				// 到父类中找
			}
		}
		// This pass runs only after no exact non-static match was found anywhere up the hierarchy,
		// so an exact name in a superclass beats a case-only match in the subclass.
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equalsIgnoreCase(fieldName) && !Modifier.isStatic(fields[i].getModifiers())) {
					fields[i].setAccessible(true);
					return fields[i];
				}
			}
		}
		return null;
	}

	public static Object getFieldValue(Object bean, String fieldName) {
		Field field = findField(bean.getClass(), fieldName);
		if (field == null) {
			throw new DAOException("No field " + fieldName + " in " + bean.getClass().getName());
		}
		try {
			return field.get(bean);
		} catch (IllegalAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * 设置字段, 值按字段类型转换; 基本类型的字段遇到空值时不变
	 */
	public static void setFieldValue(Object bean, String fieldName, Object value) {
		Field field = findField(bean.getClass(), fieldName);
		if (field == null) {
			throw new DAOException("No field " + fieldName + " in " + bean.getClass().getName());
		}
		Object converted = convert(value, field.getType());
		// A null value leaves a primitive field at its current value, because null cannot be
		// stored into a primitive.
		if (converted == null && field.getType().isPrimitive()) {
			return;
		}
		try {
			field.set(bean, converted);
		} catch (IllegalAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * 用无参构造函数(可以是私有的)创建对象
	 */
	public static Object newInstance(Class cls) {
		try {
			// Any failure, including a missing constructor or an exception thrown by it, becomes a
			// DAOException naming the class.
			Constructor constructor = cls.getDeclaredConstructor(new Class[0]);
			constructor.setAccessible(true);
			return constructor.newInstance(new Object[0]);
		} catch (Exception e) {
			throw new DAOException("Can not create " + cls.getName(), e);
		}
	}

	/**
	 * 对象的id: DAOBean的getId, 数字本身, 或名为id的字段; 没有时为-1
	 */
	public static long idOf(Object obj) {
		// Checks run in order: a DAOBean uses getId even if it also has an id field. Null input
		// and a non-numeric id field both give -1.
		if (obj instanceof DAOBean) {
			return ((DAOBean) obj).getId();
		}
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		if (obj == null || findField(obj.getClass(), "id") == null) {
			return -1;
		}
		Object id = getFieldValue(obj, "id");
		return id instanceof Number ? ((Number) id).longValue() : -1;
	}

	/**
	 * 数据库读出的值转成字段的类型
	 */
	public static Object convert(Object value, Class type) {
		if (value == null) {
			return null;
		}
		// A Clob is not returned unchanged even for an Object field; it is read into a String
		// first.
		if (type.isInstance(value) && !(type == Object.class && value instanceof Clob)) {
			return value;
		}
		if (value instanceof Clob) {
			try {
				Clob clob = (Clob) value;
				// Reads the whole Clob as text starting at position 1, which is the first
				// character in JDBC.
				value = clob.getSubString(1, (int) clob.length());
			} catch (SQLException e) {
				throw new DAOException(e);
			}
			if (type.isInstance(value)) {
				return value;
			}
		}
		// Numbers are narrowed with the Number accessors; anything else is parsed from its trimmed
		// text, so " 12 " gives 12, and text that does not parse throws NumberFormatException.
		if (type == long.class || type == Long.class) {
			return value instanceof Number ? new Long(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
		} else if (type == int.class || type == Integer.class) {
			return value instanceof Number ? new Integer(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
		} else if (type == short.class || type == Short.class) {
			return value instanceof Number ? new Short(((Number) value).shortValue()) : Short.valueOf(value.toString().trim());
		} else if (type == byte.class || type == Byte.class) {
			return value instanceof Number ? new Byte(((Number) value).byteValue()) : Byte.valueOf(value.toString().trim());
		} else if (type == double.class || type == Double.class) {
			return value instanceof Number ? new Double(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
		} else if (type == float.class || type == Float.class) {
			return value instanceof Number ? new Float(((Number) value).floatValue()) : Float.valueOf(value.toString().trim());
		} else if (type == boolean.class || type == Boolean.class) {
			// Non-zero numbers, and the text true in any case or 1, give true; everything else
			// gives false.
			if (value instanceof Number) {
				return Boolean.valueOf(((Number) value).intValue() != 0);
			}
			String s = value.toString().trim();
			return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
		} else if (type == String.class) {
			return value.toString();
		} else if (type == java.util.Date.class && value instanceof java.util.Date) {
			return new java.util.Date(((java.util.Date) value).getTime());
		}
		// Types not listed pass through unchanged, and Field.set then throws
		// IllegalArgumentException if the value does not fit the field.
		return value;
	}
}
