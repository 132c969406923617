package com.fr.bi.cube.engine.index;

import java.io.Serializable;

/**
 * 分组索引的接口
 */
public interface GroupValueIndex extends Serializable{

	/***
	 * 与
	 * @param index
	 * @return
	 */
	public GroupValueIndex AND(GroupValueIndex index);

	/***
	 * 或
	 * @param index
	 * @return
	 */
	public GroupValueIndex OR(GroupValueIndex index);

	/***
	 * 非
	 * @return
	 */
	public GroupValueIndex NOT();

	/***
	 * 添加索引
	 * @param index
	 * @param addend
	 */
	public void addValueByIndex(int index, long addend);

	/***
	 * 设置索引值
	 * @param index
	 */
	public void setLastPositionValue(int index);

	/***
	 * 去除多余空间
	 */
	public void trim();

	/***
	 * 检测是否为空
	 * @return
	 */
	public boolean isAllEmpty();

	/***
	 * size大小
	 * @return
	 */
	public int size();

	/***
	 * 行遍历
	 * @param action
	 */
	public void Traversal(TraversalAction action);

	/***
	 * 可中断遍历
	 * @param action
	 */
	public void BrokenableTraversal(BrokenTraversalAction action);

	/***
	 * 指定index是否为1
	 * @param index
	 * @return
	 */
	public boolean isOneAt(int index);

	/***
	 * 获取行数
	 * @return
	 */
	public long getRowCount();
	
	/***
	 * 获得GVI中1的个数
	 * @return
	 */
	public long get1PostionCount();
}
