/*
 * Holds a meter's settings: start, end and tick size as formulas, dial shape and angles, units and
 * unit format, tick label visibility, title text style and an ordered list of MeterInterval. The
 * three formulas and every interval go through the same calculator steps: dealFormula,
 * buidExecuteSequenceList and modFormulaString. Each of these handles the formulas first and then
 * the intervals in list order. JSON carries the formulas' numeric results with fixed fallbacks.
 * writeXML wraps writerAttr in the outer tag, and readXML reads that tag's children one at a time.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 仪表盘的样式: 刻度范围(起止值, 可以是公式), 刻度间隔, 表盘形状与角度, 指针最大角度, 单位,
 * 标题的文字属性与各区间. 颜色只有自定义仪表(MeterCustomStyle)才用, 这里给出默认值.
 */
public class MeterStyle implements XMLable {
	private static final long serialVersionUID = -2583406937346211845L;
	public static final String XML_TAG = "MeterStyle";

	/**
	 * readXML and writerAttr repeat these defaults as "0", "100" and "10" for missing attributes
	 * or null formulas, so all three places must stay in step.
	 */
	private Formula startValue = new Formula("0");
	private Formula endValue = new Formula("100");
	private Formula tickSize = new Formula("10");
	private int dialShape = 180;
	private int meterAngle = 180;
	private int maxArrowAngle = 180;
	private String units = "";
	private Format unitFormat;
	private boolean tickLabelsVisible = true;
	private TextAttr titleTextAttr = new TextAttr();
	/**
	 * Order is kept through XML, clone and JSON.
	 */
	private List intervalList = new ArrayList();

	public MeterStyle() {
	}

	/**
	 * 是否自定义样式的仪表
	 */
	public boolean isCustomMeter() {
		// Returns false here; the color getters below return MeterCustomStyle constants whatever
		// this returns.
		return false;
	}

	public String getMeterStyleType() {
		return XML_TAG;
	}

	public Formula getStartValue() {
		return startValue;
	}

	public void setStartValue(Formula startValue) {
		this.startValue = startValue;
	}

	public Formula getEndValue() {
		return endValue;
	}

	public void setEndValue(Formula endValue) {
		this.endValue = endValue;
	}

	/**
	 * 起始值算出的数, 算不出时为0
	 */
	public double getStartValueResult() {
		// Depends on ChartBaseUtils.formula2Number giving null when no number comes out of the
		// formula.
		Number n = ChartBaseUtils.formula2Number(startValue);
		return n == null ? 0 : n.doubleValue();
	}

	/**
	 * 结束值算出的数, 算不出时为100
	 */
	public double getEndValueFormula() {
		// If neither the start nor the end formula yields a number, the range is 0..100.
		Number n = ChartBaseUtils.formula2Number(endValue);
		return n == null ? 100 : n.doubleValue();
	}

	public Formula getTickSize() {
		return tickSize;
	}

	public void setTickSize(Formula tickSize) {
		this.tickSize = tickSize;
	}

	/**
	 * 刻度间隔算出的数, 算不出时为0
	 */
	public double getTickSizeFormula() {
		// The fallback is 0, not the field's default text "10".
		Number n = ChartBaseUtils.formula2Number(tickSize);
		return n == null ? 0 : n.doubleValue();
	}

	public int getDialShape() {
		return dialShape;
	}

	public void setDialShape(int dialShape) {
		this.dialShape = dialShape;
	}

	public int getMeterAngle() {
		return meterAngle;
	}

	public void setMeterAngle(int meterAngle) {
		this.meterAngle = meterAngle;
	}

	public int getMaxArrowAngle() {
		return maxArrowAngle;
	}

	public void setMaxArrowAngle(int maxArrowAngle) {
		this.maxArrowAngle = maxArrowAngle;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public Format getUnitFormat() {
		return unitFormat;
	}

	public void setUnitFormat(Format unitFormat) {
		this.unitFormat = unitFormat;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
	}

	public TextAttr getTitleTextAttr() {
		return titleTextAttr;
	}

	public void setTitleTextAttr(TextAttr titleTextAttr) {
		this.titleTextAttr = titleTextAttr;
	}

	/**
	 * Intervals keep the order they are added in; getInterval throws IndexOutOfBoundsException
	 * outside 0..getIntervalCount()-1.
	 */
	public void addInterval(MeterInterval interval) {
		intervalList.add(interval);
	}

	public int getIntervalCount() {
		return intervalList.size();
	}

	public MeterInterval getInterval(int index) {
		return (MeterInterval) intervalList.get(index);
	}

	public void clearIntervals() {
		intervalList.clear();
	}

	/**
	 * The four color getters return constants shared by every instance; this class stores no
	 * colors of its own.
	 */
	public Color getTickColor() {
		return MeterCustomStyle.TickC;
	}

	public Color getBorderColor() {
		return MeterCustomStyle.BC;
	}

	public Color getBackgroundColor() {
		return MeterCustomStyle.BackColor;
	}

	public Color getArrowColor() {
		return MeterCustomStyle.ArrowC;
	}

	public void dealFormula(Calculator calculator) {
		// Null formulas are skipped, so the intervals are still processed when some formulas are
		// null.
		Formula[] formulas = new Formula[]{startValue, endValue, tickSize};
		for (int i = 0; i < formulas.length; i++) {
			if (formulas[i] != null) {
				Utils.dealFormulaValue(formulas[i], calculator);
			}
		}
		for (int i = 0; i < getIntervalCount(); i++) {
			getInterval(i).dealFormula(calculator);
		}
	}

	/**
	 * Same order as dealFormula: start, end, tick size, then each interval, all adding to the
	 * caller's list.
	 */
	public void buidExecuteSequenceList(List list, Calculator calculator) {
		Formula[] formulas = new Formula[]{startValue, endValue, tickSize};
		for (int i = 0; i < formulas.length; i++) {
			if (formulas[i] != null) {
				Utils.dealBuidExecuteSequence(formulas[i], list, calculator);
			}
		}
		for (int i = 0; i < getIntervalCount(); i++) {
			getInterval(i).buidExecuteSequenceList(list, calculator);
		}
	}

	public void modFormulaString(MOD_COLUMN_ROW mod) {
		// Applies modColumnRow to each formula in place, then hands the same mod to each interval.
		Formula[] formulas = new Formula[]{startValue, endValue, tickSize};
		for (int i = 0; i < formulas.length; i++) {
			if (formulas[i] != null) {
				formulas[i].modColumnRow(mod);
			}
		}
		for (int i = 0; i < getIntervalCount(); i++) {
			getInterval(i).modFormulaString(mod);
		}
	}

	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("MeterStyleAttr".equals(tagName)) {
			// Each attribute rebuilds its formula from text; missing attributes fall back to the
			// same values as the field defaults.
			this.startValue = new Formula(reader.getAttrAsString("startValue", "0"));
			this.endValue = new Formula(reader.getAttrAsString("endValue", "100"));
			this.tickSize = new Formula(reader.getAttrAsString("tickSize", "10"));
			this.dialShape = reader.getAttrAsInt("dialShape", 180);
			this.meterAngle = reader.getAttrAsInt("meterAngle", 180);
			this.maxArrowAngle = reader.getAttrAsInt("maxArrowAngle", 180);
			this.units = reader.getAttrAsString("units", "");
			this.tickLabelsVisible = reader.getAttrAsBoolean("tickLabelsVisible", true);
		} else if (TextAttr.XML_TAG.equals(tagName)) {
			this.titleTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
		} else if ("Format".equals(tagName)) {
			this.unitFormat = BaseXMLUtils.readFormat(reader);
		} else if ("IntervalList".equals(tagName)) {
			// Clearing first means a read into a style that already has intervals replaces them
			// instead of appending.
			intervalList.clear();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && MeterInterval.XML_TAG.equals(reader.getTagName())) {
						// Only MeterInterval tags inside IntervalList are read; other child tags
						// are ignored.
						intervalList.add(reader.readXMLObject(new MeterInterval()));
					}
				}
			});
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writerAttr(writer);
		writer.end();
	}

	/**
	 * 写出本样式的内容, 不含外层的标签; 子类写完自己的标签后调用
	 */
	protected void writerAttr(XMLPrintWriter writer) {
		// Null formulas are written as their default text, so a later read rebuilds them with the
		// defaults instead of null.
		writer.startTAG("MeterStyleAttr")
				.attr("startValue", startValue == null ? "0" : startValue.getContent())
				.attr("endValue", endValue == null ? "100" : endValue.getContent())
				.attr("tickSize", tickSize == null ? "10" : tickSize.getContent())
				.attr("dialShape", dialShape).attr("meterAngle", meterAngle)
				.attr("maxArrowAngle", maxArrowAngle).attr("units", units)
				.attr("tickLabelsVisible", tickLabelsVisible).end();
		if (titleTextAttr != null) {
			titleTextAttr.writeXML(writer);
		}
		if (unitFormat != null) {
			BaseXMLUtils.writeFormat(writer, unitFormat);
		}
		// An empty list writes no IntervalList tag.
		if (!intervalList.isEmpty()) {
			writer.startTAG("IntervalList");
			for (int i = 0; i < getIntervalCount(); i++) {
				getInterval(i).writeXML(writer);
			}
			writer.end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		MeterStyle cloned = (MeterStyle) super.clone();
		// The formulas, title attributes, format and each interval are cloned for the copy.
		cloned.startValue = startValue == null ? null : (Formula) startValue.clone();
		cloned.endValue = endValue == null ? null : (Formula) endValue.clone();
		cloned.tickSize = tickSize == null ? null : (Formula) tickSize.clone();
		if (titleTextAttr != null) {
			cloned.titleTextAttr = (TextAttr) titleTextAttr.clone();
		}
		if (unitFormat != null) {
			cloned.unitFormat = (Format) unitFormat.clone();
		}
		// A new list is needed because super.clone copies only the reference, which would make
		// both styles share one interval list.
		cloned.intervalList = new ArrayList();
		for (int i = 0; i < getIntervalCount(); i++) {
			cloned.intervalList.add(getInterval(i).clone());
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MeterStyle)) {
			return false;
		}
		MeterStyle other = (MeterStyle) obj;
		// Formulas are compared as Formula objects, not by their computed results; intervals are
		// compared in order.
		return other.dialShape == dialShape && other.meterAngle == meterAngle && other.maxArrowAngle == maxArrowAngle
				&& other.tickLabelsVisible == tickLabelsVisible
				&& ComparatorUtils.equals(other.startValue, startValue)
				&& ComparatorUtils.equals(other.endValue, endValue)
				&& ComparatorUtils.equals(other.tickSize, tickSize)
				&& ComparatorUtils.equals(other.units, units)
				&& ComparatorUtils.equals(other.unitFormat, unitFormat)
				&& ComparatorUtils.equals(other.titleTextAttr, titleTextAttr)
				&& ComparatorUtils.equals(other.intervalList, intervalList);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		// JSON carries computed numbers instead of formula text, so the fallbacks 0, 100 and 0
		// apply; unitFormat is not written.
		jo.put("startValue", getStartValueResult());
		jo.put("endValue", getEndValueFormula());
		jo.put("tickSize", getTickSizeFormula());
		jo.put("dialShape", dialShape);
		jo.put("meterAngle", meterAngle);
		jo.put("maxArrowAngle", maxArrowAngle);
		jo.put("units", units);
		jo.put("tickLabelsVisible", tickLabelsVisible);
		if (titleTextAttr != null) {
			jo.put("titleTextAttr", titleTextAttr.toJSONObject());
		}
		JSONArray intervals = new JSONArray();
		for (int i = 0; i < getIntervalCount(); i++) {
			intervals.put(getInterval(i).toJSONObject());
		}
		jo.put("intervals", intervals);
		return jo;
	}
}
