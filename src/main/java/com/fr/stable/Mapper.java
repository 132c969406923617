package com.fr.stable;

import java.util.List;

/**
 * Turns each item of a list into another value (see StableUtils.map).
 */
public interface Mapper {

	/**
	 * @param index the index of the item
	 * @param item the item
	 * @param list the whole list
	 * @return the value the item turns into
	 */
	public Object map(int index, Object item, List list);
}
