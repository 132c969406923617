package com.fr.report.core.element;

/**
 * 遍历一个格子扩展出的子格时, 对每组子格的回调.
 */
public interface ExpandListener {

	/**
	 * @param ec the cells one child box expanded into, in order
	 */
	public void onExpand(ExpandableCell[] ec);
}
