/*
 * Static helpers used while reading chart XML. changeAttrNone turns an old hide-line or
 * hide-marker setting into a series condition on the default attribute of a condition collection.
 * readDefinition treats the current element name as a class name in the chartdata package, creates
 * that class and lets it read itself.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.Marker;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLableReader;

/**
 * 读旧版本图表XML时的兼容处理.
 */
public class ChartXMLCompatibleUtils {

	private static final String DEFINITION_PACKAGE = "com.fr.chart.chartdata.";

	private ChartXMLCompatibleUtils() {
	}

	/**
	 * 旧版本"不显示线"或"不显示标记点"的设置, 改成默认条件属性中的无线型或空标记点.
	 */
	public static void changeAttrNone(ConditionCollection conditionCollection, boolean isLine) {
		// A missing collection or default attribute leaves everything unchanged.
		if (conditionCollection == null || conditionCollection.getDefaultAttr() == null) {
			return;
		}
		if (isLine) {
			conditionCollection.getDefaultAttr().addDataSeriesCondition(new AttrLineStyle(0));
		} else {
			conditionCollection.getDefaultAttr().addDataSeriesCondition(new AttrMarkerType(Marker.NullMarker));
		}
	}

	/**
	 * 按元素名(数据定义的类名)读出图表的数据定义; 不认识的元素返回null.
	 */
	public static TopDefinition readDefinition(XMLableReader reader) {
		String tagName = reader.getTagName();
		if (tagName == null) {
			return null;
		}
		try {
			// Example: element MeterTableDefinition loads
			// com.fr.chart.chartdata.MeterTableDefinition. A class that is not a TopDefinition
			// falls through to null without a log entry, while an unknown class or failed creation
			// is logged and also gives null.
			Object definition = GeneralUtils.classForName(DEFINITION_PACKAGE + tagName).newInstance();
			if (definition instanceof TopDefinition) {
				return (TopDefinition) reader.readXMLObject((TopDefinition) definition);
			}
		} catch (Exception e) {
			FRContext.getLogger().error("Unknown chart definition: " + tagName, e);
		}
		return null;
	}
}
