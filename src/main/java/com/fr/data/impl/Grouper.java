package com.fr.data.impl;

import com.fr.data.util.function.DataFunction;

/**
 * 分组器: 把一个值归到组里.
 */
public interface Grouper {

	/**
	 * The function that sums the values of a group into one, for a summary; null for a grouper
	 * that groups the values themselves.
	 */
	public DataFunction getSummaryFunction();
}
