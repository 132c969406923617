package com.fr.base;

import java.util.Comparator;

/**
 * A comparator that can be cloned and kept in templates.
 */
public interface FComparator extends Comparator, Cloneable, java.io.Serializable {

	/**
	 * Redeclared public so a template holding the comparator can copy it without knowing its
	 * class.
	 */
	public Object clone() throws CloneNotSupportedException;
}
