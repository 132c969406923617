/*
 * A fixed set of three cache states, each with a number and a name. The constructor is private, so
 * only the three constants are made in code. Equality and hash use only the number, so a
 * deserialized copy still equals its constant.
 */
package com.fr.cache;

import java.io.Serializable;

/**
 * The state of a cache: not yet started, alive, or shut down.
 */
public final class Status implements Serializable {
	public static final Status STATUS_UNINITIALISED = new Status(0, "STATUS_UNINITIALISED");
	public static final Status STATUS_ALIVE = new Status(1, "STATUS_ALIVE");
	public static final Status STATUS_SHUTDOWN = new Status(2, "STATUS_SHUTDOWN");

	private final int intValue;
	private final String name;

	private Status(int intValue, String name) {
		this.intValue = intValue;
		this.name = name;
	}

	public int intValue() {
		return intValue;
	}

	public boolean equals(Object obj) {
		return obj instanceof Status && ((Status) obj).intValue == intValue;
	}

	public int hashCode() {
		return intValue;
	}

	public String toString() {
		return name;
	}
}
