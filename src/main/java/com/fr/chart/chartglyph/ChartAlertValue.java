/*
 * Settings of one alert line on a value axis. Its value formula goes through the calculator hooks,
 * and the other settings are saved to and read from XML, cloned, compared and exported to JSON.
 * The XML form is one ChartAlertValue element: an AlertAttr element carries value, content,
 * position and alpha, and it is followed by the colour, line-style and font child elements.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * 数值轴上的报警线: 值(公式), 标签内容与字体, 标签在线的哪一侧(2为左, 其它为右), 线的颜色, 线型与透明度.
 */
public class ChartAlertValue implements XMLable {
	private static final long serialVersionUID = -1543389217329911268L;
	public static final String XML_TAG = "ChartAlertValue";

	/**
	 * Defaults are value 0, empty text, position 2, full opacity, red and line style 1; readXML
	 * falls back to these same values for missing attributes.
	 */
	private Formula alertValueFormula = new Formula("0");
	private String alertContent = "";
	private FRFont alertFont = FRFont.getInstance();
	private int alertPosition = 2;
	private float alertLineAlpha = 1.0f;
	private AttrColor lineColor = new AttrColor(Color.red);
	private AttrLineStyle lineStyle = new AttrLineStyle(1);

	public ChartAlertValue() {
	}

	public ChartAlertValue(Formula alertValueFormula) {
		this.alertValueFormula = alertValueFormula;
	}

	public Formula getAlertValueFormula() {
		return alertValueFormula;
	}

	public void setAlertValueFormula(Formula alertValueFormula) {
		this.alertValueFormula = alertValueFormula;
	}

	public String getAlertContent() {
		return alertContent;
	}

	public void setAlertContent(String alertContent) {
		this.alertContent = alertContent;
	}

	public FRFont getAlertFont() {
		return alertFont;
	}

	public void setAlertFont(FRFont alertFont) {
		this.alertFont = alertFont;
	}

	public int getAlertPosition() {
		return alertPosition;
	}

	public void setAlertPosition(int alertPosition) {
		this.alertPosition = alertPosition;
	}

	public float getAlertLineAlpha() {
		return alertLineAlpha;
	}

	public void setAlertLineAlpha(float alertLineAlpha) {
		this.alertLineAlpha = alertLineAlpha;
	}

	public AttrColor getLineColor() {
		return lineColor;
	}

	public void setLineColor(AttrColor lineColor) {
		this.lineColor = lineColor;
	}

	public AttrLineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(AttrLineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * This hook and the two below do nothing when there is no formula.
	 */
	public void dealFormula(Calculator calculator) {
		if (alertValueFormula != null) {
			Utils.dealFormulaValue(alertValueFormula, calculator);
		}
	}

	public void buidExecuteSequenceList(List list, Calculator calculator) {
		if (alertValueFormula != null) {
			Utils.dealBuidExecuteSequence(alertValueFormula, list, calculator);
		}
	}

	public void modFormulaString(MOD_COLUMN_ROW mod) {
		if (alertValueFormula != null) {
			alertValueFormula.modColumnRow(mod);
		}
	}

	/**
	 * Called once per child element. Unknown tags are ignored, and elements that are absent leave
	 * their fields unchanged.
	 */
	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("AlertAttr".equals(tagName)) {
			// The value is read back as formula text, which is the form writeXML writes.
			this.alertValueFormula = new Formula(reader.getAttrAsString("alertValue", "0"));
			this.alertContent = reader.getAttrAsString("alertContent", "");
			this.alertPosition = reader.getAttrAsInt("alertPosition", 2);
			this.alertLineAlpha = reader.getAttrAsFloat("alertLineAlpha", 1.0f);
		} else if (AttrColor.XML_TAG.equals(tagName)) {
			this.lineColor = (AttrColor) reader.readXMLObject(new AttrColor());
		} else if (AttrLineStyle.XML_TAG.equals(tagName)) {
			this.lineStyle = (AttrLineStyle) reader.readXMLObject(new AttrLineStyle());
		} else if (BaseXMLUtils.isFRFontTagName(tagName)) {
			this.alertFont = BaseXMLUtils.readFRFont(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// A missing formula is written as "0", so after a round trip it becomes the default value
		// rather than null.
		writer.startTAG("AlertAttr")
				.attr("alertValue", alertValueFormula == null ? "0" : alertValueFormula.getContent())
				.attr("alertContent", alertContent).attr("alertPosition", alertPosition)
				.attr("alertLineAlpha", alertLineAlpha).end();
		// A null colour, style or font is simply not written; reading the result into a fresh
		// object then leaves that field at its default instead of null.
		if (lineColor != null) {
			lineColor.writeXML(writer);
		}
		if (lineStyle != null) {
			lineStyle.writeXML(writer);
		}
		if (alertFont != null) {
			BaseXMLUtils.writeFRFont(writer, alertFont);
		}
		writer.end();
	}

	/**
	 * super.clone copies fields shallowly. The formula, colour and line style get their own
	 * copies, while the font and content string are shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		ChartAlertValue cloned = (ChartAlertValue) super.clone();
		if (alertValueFormula != null) {
			cloned.alertValueFormula = (Formula) alertValueFormula.clone();
		}
		if (lineColor != null) {
			cloned.lineColor = (AttrColor) lineColor.clone();
		}
		if (lineStyle != null) {
			cloned.lineStyle = (AttrLineStyle) lineStyle.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ChartAlertValue)) {
			return false;
		}
		ChartAlertValue other = (ChartAlertValue) obj;
		// Alpha is compared exactly with ==, so values that differ only by float rounding count as
		// different.
		return other.alertPosition == alertPosition && other.alertLineAlpha == alertLineAlpha
				&& ComparatorUtils.equals(other.alertValueFormula, alertValueFormula)
				&& ComparatorUtils.equals(other.alertContent, alertContent)
				&& ComparatorUtils.equals(other.alertFont, alertFont)
				&& ComparatorUtils.equals(other.lineColor, lineColor)
				&& ComparatorUtils.equals(other.lineStyle, lineStyle);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		// JSON carries the formula's computed result rather than its text, and null when there is
		// no formula.
		jo.put("alertValue", alertValueFormula == null ? null : alertValueFormula.getResult());
		jo.put("alertContent", alertContent);
		jo.put("alertPosition", alertPosition);
		jo.put("alertLineAlpha", alertLineAlpha);
		if (lineColor != null) {
			jo.put("lineColor", lineColor.toJSONObject());
		}
		if (lineStyle != null) {
			jo.put("lineStyle", lineStyle.toJSONObject());
		}
		if (alertFont != null) {
			jo.put("alertFont", alertFont.toJSONObject());
		}
		return jo;
	}
}
