/*
 * Supplies one shared session-info object for ad hoc design with no real session, which resolves
 * no variables, has no table data source, a fixed title and nothing to release.
 */
package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.stable.script.CalculatorProvider;

/**
 * Adhoc报表初始化的session信息
 */
public class ADHOCNoneSessionIDInfor extends SessionIDInfor {

	private static ADHOCNoneSessionIDInfor instance;

    @Override
    protected Object resolveVariable(Object object, CalculatorProvider cal) {
        return null;
    }

	/**
	 * 返回页面标题
	 * @return 标题
	 */
	public String getWebTitle() {
		return "adhoc design";
	}

	/**
	 * Creates the instance on first call; later calls return that same object.
	 */
	public static ADHOCNoneSessionIDInfor getInstance() {
		if (instance == null) {
			instance = new ADHOCNoneSessionIDInfor();
		}
		return instance;
	}

	public void release() {}

	public TableDataSource getTableDataSource() {
		return null;
	}
	
}
