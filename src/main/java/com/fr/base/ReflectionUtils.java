/*
 * Finds a field by name by walking from the object's own class up through its superclasses, makes
 * it accessible, and reads or writes it on the object; the first class that declares the name
 * wins, so a subclass field hides a superclass field of the same name.
 */
package com.fr.base;

import java.lang.reflect.Field;

/**
 * Reads and writes fields, private ones included, searching the class and its superclasses.
 */
public class ReflectionUtils {

	private ReflectionUtils() {
	}

	private static Field findField(Class clazz, String fieldName) throws NoSuchFieldException {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}

	/**
	 * 设置对象的私有属性的值
	 */
	public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
		findField(obj.getClass(), fieldName).set(obj, value);
	}

	/**
	 * 取得对象的私有属性的值
	 */
	public static Object getPrivateFieldValue(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		return findField(obj.getClass(), fieldName).get(obj);
	}
}
