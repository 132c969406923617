package com.fr.stable;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The special values of formulas: the empty value and the error values. Each exists once, so
 * they are compared with ==.
 */
public final class Primitive implements Serializable {

	/** The value of nothing: an empty cell, a missing parameter. It reads as an empty string. */
	public static final Primitive NULL = new Primitive("NULL", "");

	/** A parameter that filters nothing: a condition against it holds for every row. */
	public static final Primitive NOFILTER = new Primitive("NOFILTER", "NOFILTER");

	/** A name or argument a function can not use. */
	public static final Primitive ERROR_NAME = new Primitive("ERROR_NAME", "#NAME?");

	/** A value of the wrong kind for a function. */
	public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "#VALUE!");

	/**
	 * Every instance must be listed here, or a deserialized copy keeps its own identity and ==
	 * fails.
	 */
	private static final Primitive[] ALL = {NULL, NOFILTER, ERROR_NAME, ERROR_VALUE};

	/**
	 * name identifies the instance across serialization; text is what it prints as.
	 */
	private final String name;
	private final String text;

	private Primitive(String name, String text) {
		this.name = name;
		this.text = text;
	}

	/**
	 * A deserialized Primitive is replaced by the one instance of its name, so == still holds.
	 */
	private Object readResolve() throws ObjectStreamException {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].name.equals(name)) {
				return ALL[i];
			}
		}
		// An unknown name keeps the object that was read.
		return this;
	}

	public String toString() {
		// NULL prints as an empty string, ERROR_NAME as "#NAME?".
		return text;
	}
}
