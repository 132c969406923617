package com.fr.data.core.db;

/**
 * 数据库相关的常量: FR对列类型的归类(字符串, 数字, 日期, 流等).
 */
public class DBConstants {
	/** 字符串 */
	public static final int FR_STRING = 1;
	/** 数字 */
	public static final int FR_NUMBER = 2;
	/** 日期时间 */
	public static final int FR_DATE = 3;
	/** 布尔 */
	public static final int FR_BOOLEAN = 4;
	/** 二进制流, 大字段 */
	public static final int FR_STREAM = 5;
	/** 其他 */
	public static final int FR_OTHER = 0;

	/**
	 * Constants only. FR_OTHER is what DBUtils.getColumnFRType returns for any SQL type it does
	 * not list.
	 */
	private DBConstants() {
	}
}
