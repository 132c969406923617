/*
 * Settings shared by chart data definitions: how many leading categories and series to keep (-1
 * keeps all), whether the rest are dropped or merged, and presentations for category and series
 * labels. createTopChartData hands these settings to a computed TopChartData, which applies them
 * in place. Subclasses extend readXML and writeXML by calling these first, and readXML receives
 * each child element in turn.
 */
package com.fr.chart.chartdata;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 图表数据定义: 前N个分类/系列的保留, 其余是否舍弃, 分类与系列的显示形态.
 * -1 表示不限个数.
 */
public abstract class TopDefinition implements XMLable {
	private static final long serialVersionUID = -2394728309112473285L;

	/**
	 * Counts of categories and series to keep; the default -1 skips trimming in
	 * TopChartData.dealWithDefinition.
	 */
	private int topCate = -1;
	private int topSeries = -1;
	/**
	 * false keeps the trimmed-away items as one merged "other" entry; true drops them.
	 */
	private boolean discardOtherCate = false;
	private boolean discardOtherSeries = false;
	private Present categoryPresent;
	private Present seriesPresent;

	public int getTopCate() {
		return topCate;
	}

	public void setTopCate(int topCate) {
		this.topCate = topCate;
	}

	public int getTopSeries() {
		return topSeries;
	}

	public void setTopSeries(int topSeries) {
		this.topSeries = topSeries;
	}

	public boolean isDiscardOtherCate() {
		return discardOtherCate;
	}

	public void setDiscardOtherCate(boolean discardOtherCate) {
		this.discardOtherCate = discardOtherCate;
	}

	public boolean isDiscardOtherSeries() {
		return discardOtherSeries;
	}

	public void setDiscardOtherSeries(boolean discardOtherSeries) {
		this.discardOtherSeries = discardOtherSeries;
	}

	public Present getCategoryPresent() {
		return categoryPresent;
	}

	public void setCategoryPresent(Present categoryPresent) {
		this.categoryPresent = categoryPresent;
	}

	public Present getSeriesPresent() {
		return seriesPresent;
	}

	public void setSeriesPresent(Present seriesPresent) {
		this.seriesPresent = seriesPresent;
	}

	/**
	 * 按本定义处理已算出的数据: 前N个, 显示形态, 超大数据. 不是TopChartData的数据原样返回.
	 */
	public ChartData createTopChartData(ChartData data, Calculator calculator) {
		// The same object is returned after being changed in place; chart data of any other type
		// passes through untouched.
		if (data instanceof TopChartData) {
			((TopChartData) data).dealWithDefinition(this, calculator);
		}
		return data;
	}

	/**
	 * 依赖的数据集或参数名
	 */
	public String[] getDependence(Calculator calculator) {
		// No dependencies by default; TableDataDefinition returns its source's parameter names
		// instead.
		return new String[0];
	}

	/**
	 * 插入删除行列时修改定义中的公式
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
	}

	/**
	 * Handles one child element per call. The Top element carries all four count and flag settings
	 * as attributes, falling back to the field defaults when an attribute is missing. Each
	 * presentation element wraps one Present, read through its XML tag.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Top".equals(tagName)) {
				this.topCate = reader.getAttrAsInt("topCate", -1);
				this.topSeries = reader.getAttrAsInt("topSeries", -1);
				this.discardOtherCate = reader.getAttrAsBoolean("isDiscardOtherCate", false);
				this.discardOtherSeries = reader.getAttrAsBoolean("isDiscardOtherSeries", false);
			} else if ("CategoryPresent".equals(tagName) || "SeriesPresent".equals(tagName)) {
				// One anonymous reader serves both tags, so the tag is captured here to decide
				// which field receives the result.
				final boolean isCate = "CategoryPresent".equals(tagName);
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && Present.XML_TAG.equals(reader.getTagName())) {
							Present present = (Present) GeneralXMLTools.readXMLable(reader);
							if (isCate) {
								categoryPresent = present;
							} else {
								seriesPresent = present;
							}
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The Top element is always written, while presentations appear only when set; reading
		// output that has none leaves both fields as they were.
		writer.startTAG("Top").attr("topCate", topCate).attr("topSeries", topSeries)
				.attr("isDiscardOtherCate", discardOtherCate).attr("isDiscardOtherSeries", discardOtherSeries).end();
		if (categoryPresent != null) {
			writer.startTAG("CategoryPresent");
			GeneralXMLTools.writeXMLable(writer, categoryPresent, Present.XML_TAG);
			writer.end();
		}
		if (seriesPresent != null) {
			writer.startTAG("SeriesPresent");
			GeneralXMLTools.writeXMLable(writer, seriesPresent, Present.XML_TAG);
			writer.end();
		}
	}

	/**
	 * Presentations are cloned so the copy can be edited separately; the int and boolean fields
	 * are already copied by super.clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		TopDefinition cloned = (TopDefinition) super.clone();
		if (categoryPresent != null) {
			cloned.categoryPresent = (Present) categoryPresent.clone();
		}
		if (seriesPresent != null) {
			cloned.seriesPresent = (Present) seriesPresent.clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		if (!(ob instanceof TopDefinition)) {
			return false;
		}
		TopDefinition other = (TopDefinition) ob;
		// All six settings take part; TableDataDefinition adds its source on top of this check.
		return other.topCate == topCate && other.topSeries == topSeries
				&& other.discardOtherCate == discardOtherCate && other.discardOtherSeries == discardOtherSeries
				&& ComparatorUtils.equals(other.categoryPresent, categoryPresent)
				&& ComparatorUtils.equals(other.seriesPresent, seriesPresent);
	}
}
