package com.fr.stable;

import java.io.Serializable;

/**
 * A run of rows or columns: from the index "from" (included) to the index "to" (not included).
 */
public class FT implements Serializable, Cloneable {

	/**
	 * Not checked: from may exceed to. The length is to - from: [2,5) covers 2, 3 and 4; from ==
	 * to is empty.
	 */
	public int from;
	public int to;

	public FT(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	/**
	 * Both fields are ints, so the shallow copy is independent.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		return obj instanceof FT && ((FT) obj).from == from && ((FT) obj).to == to;
	}

	/**
	 * The fields are public and settable; a run changed while it is a hash key is no longer found.
	 */
	public int hashCode() {
		return from * 31 + to;
	}

	public String toString() {
		return "[" + from + "," + to + ")";
	}
}
