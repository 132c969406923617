package com.fr.data.dao;

/**
 * 表新建之后写入初始数据.
 */
public interface DataInitJob {

	/**
	 * 初始化失败时记入日志的信息
	 */
	public String errorInfo();

	/**
	 * 写入初始数据
	 * @param session 会话
	 * @param force 表是否刚刚建立
	 */
	public void initData(DAOSession session, boolean force) throws Exception;
}
