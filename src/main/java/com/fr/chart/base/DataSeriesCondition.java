package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

/**
 * 图表数据点条件属性表达式基类
 * 
 *
 */
public abstract class DataSeriesCondition implements XMLable{

	/**
	 * Object.clone is shallow, so a subclass holding mutable objects needs its own clone override.
	 */
	public DataSeriesCondition() {
	}

	public abstract JSONObject toJSONObject() throws JSONException;
	/**
	 * 返回类型
	 * @return 条件类型
	 */
	public abstract String getConditionType();
	
	/**
	 * 克隆
	 * @return 克隆对象
	 * @exception CloneNotSupportedException 克隆出现异常
	 */
	public Object clone() throws CloneNotSupportedException{
		//无容纳对象
		 return super.clone();
	}

}
