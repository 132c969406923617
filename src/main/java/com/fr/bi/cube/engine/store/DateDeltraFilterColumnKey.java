package com.fr.bi.cube.engine.store;

/**
 * The date column of a filter that keeps the dates between a start and an end; it groups like the
 * date column it was made from, and marks that the filter is a date range.
 */
public class DateDeltraFilterColumnKey extends DateColumnKey {

	private static final long serialVersionUID = 6623071309436258290L;

	public DateDeltraFilterColumnKey(DateColumnKey key) {
		// Takes the group level and sort type of the given key, so both group alike.
		super(key, key.getGroupDate(), key.getSortType());
	}
}
