package com.fr.stable;

/**
 * An object that copies itself deeply enough that the copy can be changed on its own.
 */
public interface FCloneable extends Cloneable {

	/**
	 * Declared public here because Object.clone is protected; callers clone through this
	 * interface.
	 */
	public Object clone() throws CloneNotSupportedException;
}
