/*
 * Base for chart axis settings: position, line, tick marks, main grid, labels, title and optional
 * custom minimum, maximum, main unit and secondary unit held as formulas. Subclasses build the
 * glyph in createAxisGlyph, and initAxisGlyph copies the settings onto it. It turns each custom
 * formula into a number and uses it only when that works. dealFormula evaluates the formulas with
 * a calculator, buidExecuteSequenceList hands them to the execution-sequence list and
 * modFormulaString passes mod on to them; all three also reach the title. Each custom value has a
 * boolean flag and a formula; the XML holds only the formula, and readXML turns the flag on when
 * it finds one.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.Format;
import java.util.List;

/**
 * 坐标轴的属性: 位置(1上, 2左, 3下, 4右), 轴线, 刻度, 网格线, 标签, 标题与自定义的范围和单位.
 * 自定义的值可以是公式, 计算时求值后交给坐标轴图元.
 */
public abstract class Axis extends GeneralInfo {
	private static final long serialVersionUID = -2716263040917826187L;

	/**
	 * Position code, bottom by default; protected so subclasses can change it directly.
	 */
	protected int position = 3;
	private Title title;
	/**
	 * Starts non-null but can be set to null; writeXML and clone check for that.
	 */
	private TextAttr textAttr = new TextAttr();
	private Format format;
	/**
	 * Starts gray, but readXML sets it to null when lineColor is absent, and a null color is not
	 * written back.
	 */
	private Color lineColor = Color.gray;
	private int lineStyle = 1;
	private int tickMarkType = 2;
	private int secTickMarkType = 0;
	private int mainGridStyle = 0;
	/**
	 * No default; when null, MainGrid is written without a color attribute.
	 */
	private Color mainGridColor;
	private boolean isShowAxisLabel = true;
	private boolean isArrowShow = false;
	private int labelNumber = 0;

	/**
	 * Each flag decides whether its formula is used and written; a formula kept while its flag is
	 * off is ignored by initAxisGlyph and writeXML.
	 */
	private boolean isCustomMinValue = false;
	private Formula minValue;
	private boolean isCustomMaxValue = false;
	private Formula maxValue;
	private boolean isCustomMainUnit = false;
	private Formula mainUnit;
	private boolean isCustomSecUnit = false;
	private Formula secUnit;

	public Axis() {
	}

	/**
	 * 按数据生成坐标轴图元
	 */
	public abstract AxisGlyph createAxisGlyph(ChartData chartData);

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public TextAttr getTextAttr() {
		return textAttr;
	}

	public void setTextAttr(TextAttr textAttr) {
		this.textAttr = textAttr;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public int getTickMarkType() {
		return tickMarkType;
	}

	public void setTickMarkType(int tickMarkType) {
		this.tickMarkType = tickMarkType;
	}

	public int getSecTickMarkType() {
		return secTickMarkType;
	}

	public void setSecTickMarkType(int secTickMarkType) {
		this.secTickMarkType = secTickMarkType;
	}

	public int getMainGridStyle() {
		return mainGridStyle;
	}

	public void setMainGridStyle(int mainGridStyle) {
		this.mainGridStyle = mainGridStyle;
	}

	public Color getMainGridColor() {
		return mainGridColor;
	}

	public void setMainGridColor(Color mainGridColor) {
		this.mainGridColor = mainGridColor;
	}

	public boolean isShowAxisLabel() {
		return isShowAxisLabel;
	}

	public void setShowAxisLabel(boolean isShowAxisLabel) {
		this.isShowAxisLabel = isShowAxisLabel;
	}

	public boolean isArrowShow() {
		return isArrowShow;
	}

	public void setArrowShow(boolean isArrowShow) {
		this.isArrowShow = isArrowShow;
	}

	public int getLabelNumber() {
		return labelNumber;
	}

	public void setLabelNumber(int labelNumber) {
		this.labelNumber = labelNumber;
	}

	/**
	 * 只有数值轴可以是百分比轴
	 */
	public boolean isPercentage() {
		return false;
	}

	public void setPercentage(boolean isPercentage) {
	}

	public boolean isCustomMinValue() {
		return isCustomMinValue;
	}

	public void setCustomMinValue(boolean isCustomMinValue) {
		this.isCustomMinValue = isCustomMinValue;
	}

	public Formula getMinValue() {
		return minValue;
	}

	public void setMinValue(Formula minValue) {
		this.minValue = minValue;
	}

	public boolean isCustomMaxValue() {
		return isCustomMaxValue;
	}

	public void setCustomMaxValue(boolean isCustomMaxValue) {
		this.isCustomMaxValue = isCustomMaxValue;
	}

	public Formula getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Formula maxValue) {
		this.maxValue = maxValue;
	}

	public boolean isCustomMainUnit() {
		return isCustomMainUnit;
	}

	public void setCustomMainUnit(boolean isCustomMainUnit) {
		this.isCustomMainUnit = isCustomMainUnit;
	}

	public Formula getMainUnit() {
		return mainUnit;
	}

	public void setMainUnit(Formula mainUnit) {
		this.mainUnit = mainUnit;
	}

	public boolean isCustomSecUnit() {
		return isCustomSecUnit;
	}

	public void setCustomSecUnit(boolean isCustomSecUnit) {
		this.isCustomSecUnit = isCustomSecUnit;
	}

	public Formula getSecUnit() {
		return secUnit;
	}

	public void setSecUnit(Formula secUnit) {
		this.secUnit = secUnit;
	}

	/**
	 * 把属性交给坐标轴图元; 自定义的值只有能算成数字时才用.
	 */
	public void initAxisGlyph(AxisGlyph axisGlyph) {
		axisGlyph.setGeneralInfo(this);
		axisGlyph.setPosition(position);
		axisGlyph.setTextAttr(textAttr);
		axisGlyph.setFormat(format);
		axisGlyph.setLineColor(lineColor);
		axisGlyph.setLineStyle(lineStyle);
		axisGlyph.setTickMarkType(tickMarkType);
		axisGlyph.setSecTickMarkType(secTickMarkType);
		axisGlyph.setMainGridStyle(mainGridStyle);
		axisGlyph.setMainGridColor(mainGridColor);
		axisGlyph.setShowAxisLabel(isShowAxisLabel);
		axisGlyph.setArrowShow(isArrowShow);
		axisGlyph.setLabelNumber(labelNumber);

		// value is reused by all four checks. The assignment sits inside each condition, so when
		// formula2Number returns null the glyph keeps its own setting for that value.
		Number value;
		if (isCustomMinValue && (value = ChartBaseUtils.formula2Number(minValue)) != null) {
			axisGlyph.setCustomMinValue(true);
			axisGlyph.setMinValue(value.doubleValue());
		}
		if (isCustomMaxValue && (value = ChartBaseUtils.formula2Number(maxValue)) != null) {
			axisGlyph.setCustomMaxValue(true);
			axisGlyph.setMaxValue(value.doubleValue());
		}
		// Units must also be positive, so a custom main unit of 0 or -5 is ignored. The main unit
		// goes through its string form into BigDecimal, so 0.1 stays exactly 0.1 instead of the
		// longer binary expansion of the double.
		if (isCustomMainUnit && (value = ChartBaseUtils.formula2Number(mainUnit)) != null && value.doubleValue() > 0) {
			axisGlyph.setCustomMainUnit(true);
			axisGlyph.setMainUnit(new BigDecimal(value.toString()));
		}
		// The secondary unit is passed on as a double.
		if (isCustomSecUnit && (value = ChartBaseUtils.formula2Number(secUnit)) != null && value.doubleValue() > 0) {
			axisGlyph.setCustomSecUnit(true);
			axisGlyph.setSecUnit(value.doubleValue());
		}
		// A title is made into a glyph only when it has text.
		Title axisTitle = getTitle();
		if (axisTitle != null && axisTitle.getTextObject() != null) {
			axisGlyph.setTitleGlyph(axisTitle.createGlyph4AxisTitle());
		}
	}

	/**
	 * Evaluates each non-null formula, then the title's formulas. The custom flags are not
	 * checked, so formulas for switched-off values are evaluated too.
	 */
	public void dealFormula(Calculator calculator) {
		dealFormula(minValue, calculator);
		dealFormula(maxValue, calculator);
		dealFormula(mainUnit, calculator);
		dealFormula(secUnit, calculator);
		if (getTitle() != null) {
			getTitle().dealFormula(calculator);
		}
	}

	private static void dealFormula(Formula formula, Calculator calculator) {
		if (formula != null) {
			Utils.dealFormulaValue(formula, calculator);
		}
	}

	public void buidExecuteSequenceList(List list, Calculator calculator) {
		// The same four formulas as dealFormula are put in an array so the null ones can be
		// skipped in one loop.
		Formula[] formulas = new Formula[]{minValue, maxValue, mainUnit, secUnit};
		for (int i = 0; i < formulas.length; i++) {
			if (formulas[i] != null) {
				Utils.dealBuidExecuteSequence(formulas[i], list, calculator);
			}
		}
		if (getTitle() != null) {
			getTitle().buidExecuteSequenceList(list, calculator);
		}
	}

	public void modFormulaString(MOD_COLUMN_ROW mod) {
		// Passes mod to each non-null formula and then to the title, whatever the custom flags
		// say.
		Formula[] formulas = new Formula[]{minValue, maxValue, mainUnit, secUnit};
		for (int i = 0; i < formulas.length; i++) {
			if (formulas[i] != null) {
				formulas[i].modColumnRow(mod);
			}
		}
		if (getTitle() != null) {
			getTitle().modFormulaString(mod);
		}
	}

	public void readXML(XMLableReader reader) {
		// The superclass handles its own content first; anything that is not a child node is left
		// to it.
		super.readXML(reader);
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("AxisAttr".equals(tagName)) {
			// A missing position keeps the current value, which a subclass may have set; the other
			// attributes go back to fixed defaults.
			this.position = reader.getAttrAsInt("position", position);
			this.lineStyle = reader.getAttrAsInt("lineStyle", 1);
			// A missing lineColor gives null, not the gray the field starts with.
			this.lineColor = reader.getAttrAsColor("lineColor", null);
			this.tickMarkType = reader.getAttrAsInt("tickMarkType", 2);
			this.secTickMarkType = reader.getAttrAsInt("secTickMarkType", 0);
			this.isShowAxisLabel = reader.getAttrAsBoolean("isShowAxisLabel", true);
			this.isArrowShow = reader.getAttrAsBoolean("isArrowShow", false);
			this.labelNumber = reader.getAttrAsInt("labelNumber", 0);
		} else if ("MainGrid".equals(tagName)) {
			this.mainGridStyle = reader.getAttrAsInt("style", 0);
			this.mainGridColor = reader.getAttrAsColor("color", null);
		} else if ("AxisRange".equals(tagName)) {
			String value;
			// A found attribute turns its flag on and stores the text as a formula; a missing one
			// leaves flag and formula as they were.
			if ((value = reader.getAttrAsString("minValue", null)) != null) {
				this.isCustomMinValue = true;
				this.minValue = new Formula(value);
			}
			if ((value = reader.getAttrAsString("maxValue", null)) != null) {
				this.isCustomMaxValue = true;
				this.maxValue = new Formula(value);
			}
		} else if ("AxisUnit".equals(tagName)) {
			String value;
			if ((value = reader.getAttrAsString("mainUnit", null)) != null) {
				this.isCustomMainUnit = true;
				this.mainUnit = new Formula(value);
			}
			if ((value = reader.getAttrAsString("secUnit", null)) != null) {
				this.isCustomSecUnit = true;
				this.secUnit = new Formula(value);
			}
		} else if (TextAttr.XML_TAG.equals(tagName)) {
			// A new TextAttr replaces the current one, read from the nested element.
			this.textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
		} else if ("Format".equals(tagName)) {
			this.format = BaseXMLUtils.readFormat(reader);
		} else if (Title.XML_TAG.equals(tagName)) {
			setTitle((Title) reader.readXMLObject(new Title()));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("AxisAttr").attr("position", position).attr("lineStyle", lineStyle)
				.attr("tickMarkType", tickMarkType).attr("secTickMarkType", secTickMarkType)
				.attr("isShowAxisLabel", isShowAxisLabel).attr("isArrowShow", isArrowShow)
				.attr("labelNumber", labelNumber);
		// lineColor is optional and goes on the same AxisAttr tag after the fixed attributes.
		if (lineColor != null) {
			writer.attr("lineColor", lineColor.getRGB());
		}
		writer.end();
		writer.startTAG("MainGrid").attr("style", mainGridStyle);
		if (mainGridColor != null) {
			writer.attr("color", mainGridColor.getRGB());
		}
		writer.end();
		// AxisRange is written only when at least one range value is both custom and present. A
		// default axis writes no AxisRange element, and reading it back leaves both flags false.
		if ((isCustomMinValue && minValue != null) || (isCustomMaxValue && maxValue != null)) {
			writer.startTAG("AxisRange");
			if (isCustomMinValue && minValue != null) {
				writer.attr("minValue", minValue.getContent());
			}
			if (isCustomMaxValue && maxValue != null) {
				writer.attr("maxValue", maxValue.getContent());
			}
			writer.end();
		}
		// The same rule applies to units: no AxisUnit element unless a custom main or secondary
		// unit exists.
		if ((isCustomMainUnit && mainUnit != null) || (isCustomSecUnit && secUnit != null)) {
			writer.startTAG("AxisUnit");
			if (isCustomMainUnit && mainUnit != null) {
				writer.attr("mainUnit", mainUnit.getContent());
			}
			if (isCustomSecUnit && secUnit != null) {
				writer.attr("secUnit", secUnit.getContent());
			}
			writer.end();
		}
		if (textAttr != null) {
			textAttr.writeXML(writer);
		}
		if (format != null) {
			BaseXMLUtils.writeFormat(writer, format);
		}
		if (getTitle() != null) {
			getTitle().writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Title, text attribute, format and the four formulas are copied so the clone can be
		// edited on its own. Color fields are immutable and shared.
		Axis cloned = (Axis) super.clone();
		if (title != null) {
			cloned.title = (Title) title.clone();
		}
		if (textAttr != null) {
			cloned.textAttr = (TextAttr) textAttr.clone();
		}
		if (format != null) {
			cloned.format = (Format) format.clone();
		}
		cloned.minValue = cloneFormula(minValue);
		cloned.maxValue = cloneFormula(maxValue);
		cloned.mainUnit = cloneFormula(mainUnit);
		cloned.secUnit = cloneFormula(secUnit);
		return cloned;
	}

	/**
	 * Keeps null as null, so cloning an axis without custom values does not fail.
	 */
	private static Formula cloneFormula(Formula formula) throws CloneNotSupportedException {
		return formula == null ? null : (Formula) formula.clone();
	}

	public boolean equals(Object obj) {
		// A non-Axis argument, including null, is unequal before any cast.
		if (!(obj instanceof Axis)) {
			return false;
		}
		Axis other = (Axis) obj;
		// Primitive fields and flags are compared first, then the colors, text attribute, format,
		// title and formulas with ComparatorUtils.equals.
		return super.equals(obj) && other.position == position && other.lineStyle == lineStyle
				&& other.tickMarkType == tickMarkType && other.secTickMarkType == secTickMarkType
				&& other.mainGridStyle == mainGridStyle && other.isShowAxisLabel == isShowAxisLabel
				&& other.isArrowShow == isArrowShow && other.labelNumber == labelNumber
				&& other.isCustomMinValue == isCustomMinValue && other.isCustomMaxValue == isCustomMaxValue
				&& other.isCustomMainUnit == isCustomMainUnit && other.isCustomSecUnit == isCustomSecUnit
				&& ComparatorUtils.equals(other.lineColor, lineColor)
				&& ComparatorUtils.equals(other.mainGridColor, mainGridColor)
				&& ComparatorUtils.equals(other.textAttr, textAttr)
				&& ComparatorUtils.equals(other.format, format)
				&& ComparatorUtils.equals(other.getTitle(), getTitle())
				&& ComparatorUtils.equals(other.minValue, minValue)
				&& ComparatorUtils.equals(other.maxValue, maxValue)
				&& ComparatorUtils.equals(other.mainUnit, mainUnit)
				&& ComparatorUtils.equals(other.secUnit, secUnit);
	}
}
