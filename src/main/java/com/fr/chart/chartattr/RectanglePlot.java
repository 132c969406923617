/*
 * Abstract base for plots on a rectangular coordinate system; it holds x, y and second axes, an
 * axis tooltip flag and two interval background colours. install4PlotGlyph copies the flag and the
 * colours onto a RectanglePlotGlyph, while installAxisGlyph is empty here. The formula, clone,
 * equality and XML-writing methods visit the three axes in the order x, y, second, skipping any
 * that are null. readXML accepts the tag layout that writeXML produces and also older axis tags,
 * which it maps onto the x and y axes.
 */
package com.fr.chart.chartattr;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * 矩形坐标系绘图区域属性设置,主要设置坐标轴
 */
public abstract class RectanglePlot extends Plot {
	private static final long serialVersionUID = -8131636357726026781L;

	// 是否显示坐标轴tooltip
	private boolean interactiveAxisTooltip = false;

	// 横轴
	private Axis xAxis;
	// 纵轴
	private Axis yAxis;
	// 第二纵轴
	private Axis secondAxis;
	// 横向间隔背景色
	private Color horizontalIntervalBackgroundColor = null;
	// 纵向间隔背景色
	private Color verticalIntervalBackgroundColor = null;

	public void install4PlotGlyph(RectanglePlotGlyph glyph, ChartData data) {

		// Super runs first; the colours are passed on even when null.
		super.install4PlotGlyph(glyph, data);

		// 设置是否显示坐标轴tooltip及间隔背景色.
		glyph.setInteractiveAxisTooltip(this.interactiveAxisTooltip);
		glyph.setHorizontalIntervalBackgroundColor(this.horizontalIntervalBackgroundColor);
		glyph.setVerticalIntervalBackgroundColor(this.verticalIntervalBackgroundColor);
	}

	/**
	 * 安装坐标轴内容
	 *
	 * @param glyph 绘图区域
	 * @param data  图表数据
	 */
	public void installAxisGlyph(RectanglePlotGlyph glyph, ChartData data) {
	}

	/**
	 * 设置是否显示坐标轴tooltip
	 *
	 * @param interactiveAxisTooltip 是否显示
	 */
	public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
		this.interactiveAxisTooltip = interactiveAxisTooltip;
	}

	/**
	 * 返回是否显示坐标轴tooltip
	 *
	 * @return 是否显示
	 */
	public boolean isInteractiveAxisTooltip() {
		return this.interactiveAxisTooltip;
	}

	/**
	 * 设置横坐标轴
	 *
	 * @param xAxis 横坐标轴
	 */
	public void setxAxis(Axis xAxis) {
		this.xAxis = xAxis;
	}

	/**
	 * 返回横坐标轴
	 *
	 * @return 横坐标轴
	 */
	public Axis getxAxis() {
		return this.xAxis;
	}

	/**
	 * 设置纵坐标轴
	 *
	 * @param yAxis 纵坐标轴
	 */
	public void setyAxis(Axis yAxis) {
		this.yAxis = yAxis;
	}

	/**
	 * 返回纵坐标轴
	 *
	 * @return 纵坐标轴
	 */
	public Axis getyAxis() {
		return this.yAxis;
	}

	/**
	 * 设置第二纵坐标轴
	 *
	 * @param secondAxis 纵坐标轴
	 */
	public void setSecondAxis(Axis secondAxis) {
		this.secondAxis = secondAxis;
	}

	/**
	 * 返回第二纵坐标轴
	 *
	 * @return 纵坐标轴
	 */
	public Axis getSecondAxis() {
		return this.secondAxis;
	}

	/**
	 * 设置横向间隔背景色
	 *
	 * @param horizontalIntervalBackgroundColor 横向间隔背景色
	 */
	public void setHorizontalIntervalBackgroundColor(Color horizontalIntervalBackgroundColor) {
		this.horizontalIntervalBackgroundColor = horizontalIntervalBackgroundColor;
	}

	/**
	 * 返回横向间隔背景色
	 *
	 * @return 横向间隔背景色
	 */
	public Color getHorizontalIntervalBackgroundColor() {
		return horizontalIntervalBackgroundColor;
	}

	/**
	 * 设置纵向间隔背景色
	 *
	 * @param verticalIntervalBackgroundColor 纵向间隔背景色
	 */
	public void setVerticalIntervalBackgroundColor(Color verticalIntervalBackgroundColor) {
		this.verticalIntervalBackgroundColor = verticalIntervalBackgroundColor;
	}

	/**
	 * 返回纵向间隔背景色
	 *
	 * @return 纵向间隔背景色
	 */
	public Color getVerticalIntervalBackgroundColor() {
		return verticalIntervalBackgroundColor;
	}

	/**
	 * plot是否支持间隔背景
	 */
	public boolean isSupportIntervalBackground() {
		return true;
	}

	/**
	 * plot是否支持axisTip
	 */
	public boolean isSupportAxisTip() {
		// Axis tips are offered only when the plot does not support 3D.
		return !this.isSurpport3D();
	}

	/**
	 * 处理表达式
	 *
	 * @param calculator 计算器
	 */
	public void dealFormula(Calculator calculator) {
		// Super is handled first, then each non-null axis in turn; the two methods below use the
		// same order.
		super.dealFormula(calculator);
		if (this.xAxis != null)
			this.xAxis.dealFormula(calculator);
		if (this.yAxis != null)
			this.yAxis.dealFormula(calculator);
		if (this.secondAxis != null)
			this.secondAxis.dealFormula(calculator);
	}

	/**
	 * 创建执行序列
	 *
	 * @param executeSequenceList 执行序列列表
	 * @param calculator          计算器
	 */
	public void buidExecuteSequenceList(List executeSequenceList, Calculator calculator) {
		super.buidExecuteSequenceList(executeSequenceList, calculator);
		if (this.xAxis != null)
			this.xAxis.buidExecuteSequenceList(executeSequenceList, calculator);
		if (this.yAxis != null)
			this.yAxis.buidExecuteSequenceList(executeSequenceList, calculator);
		if (this.secondAxis != null)
			this.secondAxis.buidExecuteSequenceList(executeSequenceList, calculator);
	}

	/**
	 * 修改公式快照
	 *
	 * @param m 修改列对象
	 */
	public void modFormulaString(MOD_COLUMN_ROW m) {
		super.modFormulaString(m);
		if (this.xAxis != null)
			this.xAxis.modFormulaString(m);
		if (this.yAxis != null)
			this.yAxis.modFormulaString(m);
		if (this.secondAxis != null)
			this.secondAxis.modFormulaString(m);
	}

	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		// Runs once per XML node; super gets the first look, and anything that is not a child node
		// stops here.
		super.readXML(reader);

		if (!reader.isChildNode())
			return;
		String tagName = reader.getTagName();
		// Missing attributes fall back to false and null, so a RectanglePlotAttr tag without a
		// colour clears that colour.
		if (ComparatorUtils.equals(tagName, "RectanglePlotAttr")) {
			// 是否显示坐标轴tooltip
			this.interactiveAxisTooltip = reader.getAttrAsBoolean("interactiveAxisTooltip", false);
			// 纵向间隔背景色
			this.verticalIntervalBackgroundColor = reader.getAttrAsColor("verticalIntervalBackgroundColor", null);
			// 横向间隔背景色
			this.horizontalIntervalBackgroundColor = reader.getAttrAsColor("horizontalIntervalBackgroundColor", null);
		} else if (ComparatorUtils.equals(tagName, "Attr")) {
			// 是否显示坐标轴tooltip
			this.interactiveAxisTooltip = reader.getAttrAsBoolean("interactiveAxisTooltip", false);

		} else if (ComparatorUtils.equals(tagName, "xAxis")) {
			// The wrapping tag's content is handed to ChartXMLUtils.readAxis, and whatever it
			// returns replaces xAxis; the yAxis and secondAxis branches work the same way.
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					xAxis = ChartXMLUtils.readAxis(reader);
				}
			});
		} else if (ComparatorUtils.equals(tagName, "yAxis")) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					yAxis = ChartXMLUtils.readAxis(reader);
				}
			});
		} else if (ComparatorUtils.equals(tagName, "secondAxis")) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					secondAxis = ChartXMLUtils.readAxis(reader);
				}
			});
		} else if (isOldAxisCom(tagName)) {//这个判断兼容
			comOldAxis(reader);
		} else if (ComparatorUtils.equals(tagName, "DateAxis")) {
			// A DateAxis tag is loaded as a CategoryAxis into xAxis, but only when its class ends
			// with ".CategoryAxis" or ".DateAxis".
			final String uiClass = reader.getAttrAsString("class", null);
			if (uiClass != null && (uiClass.endsWith(".CategoryAxis") || uiClass.endsWith(".DateAxis"))) {//这个判断兼容
				this.xAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
			}
		}
	}

	private boolean isOldAxisCom(String tag) {
		return ComparatorUtils.equals(tag, "CategoryAxis")
				|| ComparatorUtils.equals(tag, "ValueAxis")
				|| ComparatorUtils.equals(tag, "Axis");
	}

	private void comOldAxis(XMLableReader reader) {
		// A missing class attribute, or a class matching neither suffix, leaves both axes
		// unchanged.
		final String uiClass = reader.getAttrAsString("class", null);
		if (uiClass != null) {
			if (uiClass.endsWith(".CategoryAxis")) {
				this.xAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
			}
			if (uiClass.endsWith(".ValueAxis")) {
				// The percentage flag is read from the current y axis before it is replaced and is
				// then set again on the loaded axis; this needs yAxis to be non-null, or it throws
				// NullPointerException.
				boolean isPercentAxis = this.yAxis.isPercentage();
				this.yAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
				if (isPercentAxis) {
					((ValueAxis) this.yAxis).setPercentage(true);
				}
			}
		}
	}

	/**
	 * 输出XMl
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Writes the super output, then a RectanglePlotAttr tag carrying the flag and the colours
		// as RGB integers, leaving out any colour that is null, so readXML reads it back as null;
		// each non-null axis then goes inside its own xAxis, yAxis or secondAxis tag, matching the
		// branches in readXML.
		super.writeXML(writer);
		writer.startTAG("RectanglePlotAttr").attr("interactiveAxisTooltip", this.interactiveAxisTooltip);
		if (horizontalIntervalBackgroundColor != null)
			writer.attr("horizontalIntervalBackgroundColor", this.horizontalIntervalBackgroundColor.getRGB());
		if (verticalIntervalBackgroundColor != null)
			writer.attr("verticalIntervalBackgroundColor", this.verticalIntervalBackgroundColor.getRGB());
		writer.end();

		if (this.xAxis != null) {
			writer.startTAG("xAxis");
			this.xAxis.writeXML(writer);
			writer.end();
		}
		if (this.yAxis != null) {
			writer.startTAG("yAxis");
			this.yAxis.writeXML(writer);
			writer.end();
		}
		if (this.secondAxis != null) {
			writer.startTAG("secondAxis");
			this.secondAxis.writeXML(writer);
			writer.end();
		}
	}

	/**
	 * 判断两个RectanglePlot是否相等
	 */
	public boolean equals(Object o) {

		// Each axis and each colour is compared with ComparatorUtils.equals, and the tooltip flag
		// is not compared.
		return o instanceof RectanglePlot && super.equals(o)
				&& ComparatorUtils.equals(((RectanglePlot) o).getxAxis(), this.xAxis)
				&& ComparatorUtils.equals(((RectanglePlot) o).getSecondAxis(), this.secondAxis)
				&& ComparatorUtils.equals(((RectanglePlot) o).getVerticalIntervalBackgroundColor(), this.verticalIntervalBackgroundColor)
				&& ComparatorUtils.equals(((RectanglePlot) o).getHorizontalIntervalBackgroundColor(), this.horizontalIntervalBackgroundColor)
				&& ComparatorUtils.equals(((RectanglePlot) o).getyAxis(), this.yAxis);
	}

	/**
	 * 克隆
	 *
	 * @throws CloneNotSupportedException 克隆不支持异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// Each non-null axis is cloned separately so the copy owns its own axes; the colour
		// references are shared, which is harmless because java.awt.Color is immutable.
		RectanglePlot plot = (RectanglePlot) super.clone();

		if (this.xAxis != null) {
			plot.xAxis = (Axis) this.xAxis.clone();
		}
		if (this.yAxis != null) {
			plot.yAxis = (Axis) this.yAxis.clone();
		}
		if (this.secondAxis != null) {
			plot.secondAxis = (Axis) this.secondAxis.clone();
		}
		return plot;
	}
}
