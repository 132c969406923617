/*
 * Holds a width and a height as UNIT lengths, both starting at zero, and builds its equality, hash
 * and text from just those two values.
 */
package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A width and a height, both zero at first.
 */
public class UNITDimension implements Serializable, Cloneable {

	public UNIT width = UNIT.ZERO;
	public UNIT height = UNIT.ZERO;

	public UNITDimension() {
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof UNITDimension)) {
			return false;
		}
		UNITDimension d = (UNITDimension) obj;
		return width.equals(d.width) && height.equals(d.height);
	}

	public int hashCode() {
		// Equal dimensions get equal hashes, because both methods read only width and height.
		return width.hashCode() * 31 + height.hashCode();
	}

	public String toString() {
		return "[width=" + width + ",height=" + height + "]";
	}
}
