package com.fr.bi.report.data;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;

/**
 *	指标和维度的解析
 */
public interface BINameTargetAndDimension extends ParseJSONWithUID{
	
	/**
	 * 
	 * @return 名字
	 */
	String getName();
	
}
