/*
 * Base for platform DAOs: sessions come from FSDAOManager. closeSession and rollbackSession both
 * ignore a null session, so callers can run them even when no session was opened.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;

/**
 * 平台各DAO的基类: 会话都从FSDAOManager取得.
 */
public abstract class FSDAO {

	protected DAOSession createSession() {
		return FSDAOManager.createSession();
	}

	/**
	 * 结束会话的事务并释放连接, 会话为空时什么也不做
	 */
	protected void closeSession(DAOSession session) {
		if (session != null) {
			session.closeTransaction();
		}
	}

	/**
	 * 回滚会话的事务, 回滚失败只记日志, 以免盖住原来的异常
	 */
	protected void rollbackSession(DAOSession session) {
		if (session == null) {
			return;
		}
		try {
			session.rollback();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
}
