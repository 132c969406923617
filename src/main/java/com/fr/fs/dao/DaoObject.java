package com.fr.fs.dao;

import com.fr.data.dao.DAOBean;

/**
 * 自己负责存取的持久化对象(任务, 流程执行等), 通过DaoAccess或对应的DAO写入平台库.
 */
public abstract class DaoObject extends DAOBean {

	/**
	 * 保存, 保存后id为库中的id
	 */
	public abstract void save();

	/**
	 * 按id更新
	 */
	public abstract void update();

	/**
	 * 按id删除
	 */
	public abstract void remove();
}
