package com.fr.data;

/**
 * Simple Value JO.
 */
public interface JobValue {

	// VALUE_STATE_DEFAULT = 0; 原始默认值
	public static final int VALUE_STATE_DEFAULT = 0;

	// VALUE_STATE_INSERT = 1; 新增
	public static final int VALUE_STATE_INSERT = 1;

	// VALUE_STATE_CHANGED = 2; 修改
	public static final int VALUE_STATE_CHANGED = 2;

	// VALUE_STATE_DELETED = 3; 删除
	public static final int VALUE_STATE_DELETED = 3;

	/**
	 * 单元格数值
	 * @return 单元格数值
	 */
	Object getValue();

	/**
	 * 单元格状态
	 * @return 单元格状态
	 */
	int getValueState();
}
