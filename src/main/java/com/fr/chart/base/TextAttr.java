/*
 * Holds a font, a rotation and an alignment code for chart text. It is saved as an Attr child with
 * a font element beside it and is also exported to JSON. clone copies the font so the copy can be
 * changed on its own, and equals compares all three fields.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 文字属性: 字体, 旋转角度, 是否横排(alignText 为1时文字竖排以外的默认横排).
 */
public class TextAttr implements XMLable {
	private static final long serialVersionUID = -4937620212227716592L;
	public static final String XML_TAG = "TextAttr";

	/**
	 * May be null; writeXML, clone and toJSONObject then skip it.
	 */
	private FRFont frFont;
	private int rotation = 0;
	private int alignText = 0;

	public TextAttr() {
	}

	public TextAttr(FRFont frFont) {
		this.frFont = frFont;
	}

	public FRFont getFRFont() {
		return frFont;
	}

	public void setFRFont(FRFont frFont) {
		this.frFont = frFont;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getAlignText() {
		return alignText;
	}

	public void setAlignText(int alignText) {
		this.alignText = alignText;
	}

	public void readXML(XMLableReader reader) {
		// Attr and the font element are told apart by tag name; any other child is ignored.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				this.rotation = reader.getAttrAsInt("rotation", 0);
				this.alignText = reader.getAttrAsInt("alignText", 0);
			} else if (BaseXMLUtils.isFRFontTagName(tagName)) {
				this.frFont = BaseXMLUtils.readFRFont(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Attr is closed at once, so the font element is written as its sibling inside the
		// TextAttr element.
		writer.startTAG("Attr").attr("rotation", rotation).attr("alignText", alignText).end();
		if (frFont != null) {
			BaseXMLUtils.writeFRFont(writer, frFont);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		TextAttr cloned = (TextAttr) super.clone();
		if (frFont != null) {
			cloned.frFont = (FRFont) frFont.clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof TextAttr && ((TextAttr) ob).rotation == rotation && ((TextAttr) ob).alignText == alignText
				&& ComparatorUtils.equals(((TextAttr) ob).frFont, frFont);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("rotation", rotation);
		jo.put("alignText", alignText);
		if (frFont != null) {
			jo.put("frFont", frFont.toJSONObject());
		}
		return jo;
	}
}
