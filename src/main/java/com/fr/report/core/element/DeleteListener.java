/*
 * One method; implementers receive each affected cell as an ExpandableCell.
 */
package com.fr.report.core.element;

/**
 * 删除(或恢复)一个格子时, 对它的每个子格的回调.
 */
public interface DeleteListener {

	public void onDelete(ExpandableCell ec);
}
