/*
 * Group value index that stores matching row positions as an explicit int array together with the
 * total row count. AND, OR and NOT each build a LargeGroupValueIndex from these positions on every
 * call and delegate to it. Traversal, membership and counts read the array directly.
 */
package com.fr.bi.cube.engine.index;

public class IDGroupValueIndex implements GroupValueIndex {
    private static final long serialVersionUID = 7156660894280355827L;
	//行数组
	private int[] index = new int[0];
	//总行数
	private long rowCount;

	/**
	 * The position array is kept by reference, not copied. rowCount is the size of the whole row
	 * space, independent of how many positions are listed.
	 */
	public IDGroupValueIndex(int[] index, long rowCount) {
		this.index = index;
		this.rowCount = rowCount;
	}

	/***
	 * 创建LargeGroupValueIndex索引对象
	 * @return LargeGroupValueIndex索引对象
	 */
	public LargeGroupValueIndex createLargeGroupValueIndex() {
		return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, index);
	}

	/***
	 * AND
	 * @param ind
	 * @return
	 */
	public GroupValueIndex AND(GroupValueIndex ind) {
		return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, this.index).AND(ind);
	}

	/***
	 * OR
	 * @param ind
	 * @return
	 */
	public GroupValueIndex OR(GroupValueIndex ind) {
		return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, this.index).OR(ind);
	}

	/***
	 * NOT
	 * @return
	 */
	public GroupValueIndex NOT() {
		return LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, index).NOT();
	}

	/***
	 * 添加索引
	 * @param index
	 * @param addend
	 */
	@Override
	public void addValueByIndex(int index, long addend) {
	}

	/***
	 * 设置索引值
	 * @param index
	 */
	@Override
	public void setLastPositionValue(int index) {
	}

	/***
	 * 去除多余空间
	 */
	@Override
	public void trim() {

	}

	/***
	 * 检测是否为空
	 * @return
	 */
	@Override
	public boolean isAllEmpty() {
		return index == null || index.length == 0;
	}

	/***
	 * size大小
	 * @return
	 */
	@Override
	public int size() {
		return index.length;
	}

	/***
	 * 行遍历
	 * @param action
	 */
	@Override
	public void Traversal(TraversalAction action) {
		if (index != null) {
			for (int i = 0, len = index.length; i < len; i++) {
				action.actionPerformed(index[i]);
			}
		}
	}

	/***
	 * 可中断遍历
	 * @param action
	 */
	@Override
	public void BrokenableTraversal(BrokenTraversalAction action) {
		if (index != null) {
			// All the work happens in the loop condition: the action runs on each position in
			// array order, and the loop stops at the first false.
			for (int i = 0, len = index.length; i < len && action.actionPerformed(index[i]); i++) ;
		}
	}

	/***
	 * 指定index是否为1
	 * @param in
	 * @return
	 */
	@Override
	public boolean isOneAt(int in) {
		if (index != null) {
			// Linear search over the stored positions, so the cost grows with the number of listed
			// rows.
			for (int i = 0, len = index.length; i < len; i++) {
				if (in == index[i]) {
					return true;
				}
			}
		}
		return false;
	}

	/***
	 * 获取行数
	 * @return
	 */
	@Override
	public long getRowCount() {
		return rowCount;
	}
	
	/***
	 * 获得GVI中1的个数
	 * @return
	 */
	public long get1PostionCount() {
		return index.length;
	}
}
