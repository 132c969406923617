package com.fr.data.dao;

/**
 * 对象与数据库表的映射管理.
 */
public interface DAOManager {

	/**
	 * 开始一个会话
	 */
	public DAOSession startSession();

	/**
	 * 检查所有映射的表, 不存在的创建, 缺少的列补上
	 */
	public void checkTables() throws Exception;
}
