/*
 * Contract for engines that produce a two-dimensional CBCell grid, plus a shared placeholder for
 * missing values.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.report.CBCell;

public interface BIEngineExecutor {

	public static final String NONEVALUE = "--";

	/**
	 * 创建一个地头网格元素
	 * 
	 * @return 网格元素二维数组
	 * @throws NoneAccessablePrivilegeException
	 */
	public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException;
}
