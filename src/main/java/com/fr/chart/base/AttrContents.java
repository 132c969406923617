/*
 * Holds the content settings for series labels or tips: a template string, an integer position, a
 * guide-line flag, text attributes, and two Formats, one for values and one for percentages.
 * readXML dispatches on each child's tag. Attr supplies the scalar fields, a TextAttr child the
 * text settings, a Format child the value format, and a PercentFormat element wraps a second
 * Format. writeXML emits the same structure, so the two formats are told apart only by that
 * wrapper.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * 标签/提示内容: 模板(如 "${SERIES}${VALUE}"), 位置, 文字属性, 值与百分比的格式.
 */
public class AttrContents extends DataSeriesCondition {
	private static final long serialVersionUID = 5786384562816370683L;
	public static final String XML_TAG = "AttrContents";

	private String seriesLabel;
	/**
	 * Position defaults to 1, both here and in readXML when the attribute is missing.
	 */
	private int position = 1;
	private TextAttr textAttr;
	private Format format;
	private Format percentFormat;
	private boolean isShowGuidLine = false;

	public AttrContents() {
	}

	public AttrContents(String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}

	public String getSeriesLabel() {
		return seriesLabel;
	}

	public void setSeriesLabel(String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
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

	public Format getPercentFormat() {
		return percentFormat;
	}

	public void setPercentFormat(Format percentFormat) {
		this.percentFormat = percentFormat;
	}

	public boolean isShowGuidLine() {
		return isShowGuidLine;
	}

	public void setShowGuidLine(boolean isShowGuidLine) {
		this.isShowGuidLine = isShowGuidLine;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				this.position = reader.getAttrAsInt("position", 1);
				this.isShowGuidLine = reader.getAttrAsBoolean("isShowGuidLine", false);
				this.seriesLabel = reader.getAttrAsString("seriesLabel", null);
			} else if (TextAttr.XML_TAG.equals(tagName)) {
				// The object read replaces any earlier text attributes rather than merging with
				// them.
				this.textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			} else if ("Format".equals(tagName)) {
				this.format = BaseXMLUtils.readFormat(reader);
			} else if ("PercentFormat".equals(tagName)) {
				// The percentage format sits one level deeper, inside PercentFormat. Its Format
				// child is handled by this anonymous reader and stored in percentFormat, which
				// keeps it apart from the top-level Format branch that fills format.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "Format".equals(reader.getTagName())) {
							percentFormat = BaseXMLUtils.readFormat(reader);
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("position", position).attr("isShowGuidLine", isShowGuidLine);
		// An empty or null template is left out, so both read back as null.
		if (StringUtils.isNotEmpty(seriesLabel)) {
			writer.attr("seriesLabel", seriesLabel);
		}
		writer.end();
		if (textAttr != null) {
			textAttr.writeXML(writer);
		}
		if (format != null) {
			BaseXMLUtils.writeFormat(writer, format);
		}
		if (percentFormat != null) {
			writer.startTAG("PercentFormat");
			BaseXMLUtils.writeFormat(writer, percentFormat);
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Text attributes and both formats are cloned because java.text.Format objects are
		// mutable; sharing them would let edits to the copy change this instance.
		AttrContents cloned = (AttrContents) super.clone();
		if (textAttr != null) {
			cloned.textAttr = (TextAttr) textAttr.clone();
		}
		if (format != null) {
			cloned.format = (Format) format.clone();
		}
		if (percentFormat != null) {
			cloned.percentFormat = (Format) percentFormat.clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		if (!(ob instanceof AttrContents)) {
			return false;
		}
		AttrContents other = (AttrContents) ob;
		return other.position == position && other.isShowGuidLine == isShowGuidLine
				&& ComparatorUtils.equals(other.seriesLabel, seriesLabel)
				&& ComparatorUtils.equals(other.textAttr, textAttr)
				&& ComparatorUtils.equals(other.format, format)
				&& ComparatorUtils.equals(other.percentFormat, percentFormat);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		// Only the template, position, guide-line flag and text attributes are exported; the two
		// formats are not part of the JSON form.
		jo.put("seriesLabel", seriesLabel);
		jo.put("position", position);
		jo.put("isShowGuidLine", isShowGuidLine);
		if (textAttr != null) {
			jo.put("textAttr", textAttr.toJSONObject());
		}
		return jo;
	}
}
