package com.fr.chart.chartdata;

import com.fr.base.Formula;
import com.fr.base.FRContext;
import com.fr.general.FArray;
import com.fr.script.Calculator;

/**
 * 以单元格(公式)为来源的图表数据定义. 值在报表计算时由计算器算出.
 */
public abstract class ReportDataDefinition extends TopDefinition {
	private static final long serialVersionUID = -8046183420693451384L;

	/**
	 * 算出定义中一项的值: 公式按计算器求值, 其它对象原样; 结果不是数组时包成一个元素的数组,
	 * null 为空数组.
	 */
	public static FArray calculateChartDataDefinition(Object definition, Calculator calculator) {
		Object result = definition;
		if (definition instanceof Formula) {
			try {
				result = calculator.eval(((Formula) definition).getContent());
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				result = null;
			}
		}
		if (result instanceof FArray) {
			return (FArray) result;
		}
		if (result == null) {
			return new FArray();
		}
		return new FArray(new Object[]{result});
	}
}
