/*
 * Subclasses fill tableObjectList in initTableObjectList. generatorModuleTables fills the list on
 * first use and then asks each table object, in list order, to create or extend its table.
 */
package com.fr.data.core.db.tableObject;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个模块用到的一组表, 按列表的顺序检查与创建.
 */
public abstract class AbstractModuleTables {
	protected List tableObjectList = new ArrayList();

	protected abstract void initTableObjectList();

	/**
	 * 创建模块中不存在的表; 一张表失败时记日志, 继续下一张
	 * @param conn 数据库连接
	 */
	public void generatorModuleTables(Connection conn) {
		// A null connection does nothing.
		if (conn == null) {
			return;
		}
		// The list is refilled only when empty, so a subclass whose init adds nothing runs init
		// again on every call.
		if (tableObjectList.isEmpty()) {
			initTableObjectList();
		}
		for (int i = 0; i < tableObjectList.size(); i++) {
			AbstractTableObject table = (AbstractTableObject) tableObjectList.get(i);
			try {
				table.generateTable(conn);
			} catch (Exception e) {
				// A failure is logged for that table only; the loop goes on, and the caller sees
				// no exception.
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}
}
