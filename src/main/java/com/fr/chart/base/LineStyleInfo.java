/*
 * Gathers the look of one line: color, line style and alpha as condition attributes, plus an
 * optional shadow and outer glow. As a StyleContactWithConditionCollection, condition attributes
 * can override parts of it. Color, alpha and line style replace the stored objects, while the
 * border, background and contents calls change nothing. readXML dispatches on each child's tag,
 * writeXML emits every non-null part inside one LineStyleInfo element, and clone copies each part.
 * JSON carries only the three condition attributes.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 线的样式: 颜色, 线型, 透明度, 投影与外发光. 条件属性集合只冲刷颜色, 线型和透明度.
 */
public class LineStyleInfo implements XMLable, StyleContactWithConditionCollection {
	private static final long serialVersionUID = 2836405928130262587L;
	public static final String XML_TAG = "LineStyleInfo";

	/**
	 * The three condition attributes start as default instances, so a new object writes and
	 * exports them; shadow and glow start null and are written only once set.
	 */
	private AttrColor attrLineColor = new AttrColor();
	private AttrLineStyle attrLineStyle = new AttrLineStyle();
	private AttrAlpha attrAlpha = new AttrAlpha();
	private Shadow shadow;
	private OuterLight outerLight;

	public AttrColor getAttrLineColor() {
		return attrLineColor;
	}

	public void setAttrLineColor(AttrColor attrLineColor) {
		this.attrLineColor = attrLineColor;
	}

	public AttrLineStyle getAttrLineStyle() {
		return attrLineStyle;
	}

	public void setAttrLineStyle(AttrLineStyle attrLineStyle) {
		this.attrLineStyle = attrLineStyle;
	}

	public AttrAlpha getAttrAlpha() {
		return attrAlpha;
	}

	public void setAttrAlpha(AttrAlpha attrAlpha) {
		this.attrAlpha = attrAlpha;
	}

	public Shadow getShadow() {
		return shadow;
	}

	public void setShadow(Shadow shadow) {
		this.shadow = shadow;
	}

	public OuterLight getOuterLight() {
		return outerLight;
	}

	public void setOuterLight(OuterLight outerLight) {
		this.outerLight = outerLight;
	}

	/**
	 * The given object is stored by reference, so later edits to it also change this line's color;
	 * the same holds for the alpha and line-style variants.
	 */
	public void changeStyleAttrColor(AttrColor attrColor) {
		this.attrLineColor = attrColor;
	}

	public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
		this.attrAlpha = attrAlpha;
	}

	/**
	 * This method, like the background and contents variants below, has an empty body, so those
	 * condition attributes leave this style unchanged.
	 */
	public void changeStyleAttrBorder(AttrBorder attrBorder) {
	}

	public void changeStyleAttrBackground(AttrBackground attrBackground) {
	}

	public void changeStyleAttrContents(AttrContents attrContents) {
	}

	public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
		this.attrLineStyle = attrLineStyle;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (AttrColor.XML_TAG.equals(tagName)) {
				// Each recognised child replaces the current value and unknown tags are ignored,
				// so a part whose tag never appears keeps its default or previous value.
				this.attrLineColor = (AttrColor) reader.readXMLObject(new AttrColor());
			} else if (AttrLineStyle.XML_TAG.equals(tagName)) {
				this.attrLineStyle = (AttrLineStyle) reader.readXMLObject(new AttrLineStyle());
			} else if (AttrAlpha.XML_TAG.equals(tagName)) {
				this.attrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
			} else if (Shadow.XML_TAG.equals(tagName)) {
				this.shadow = (Shadow) reader.readXMLObject(new Shadow());
			} else if (OuterLight.XML_TAG.equals(tagName)) {
				this.outerLight = (OuterLight) reader.readXMLObject(new OuterLight());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (attrLineColor != null) {
			attrLineColor.writeXML(writer);
		}
		if (attrLineStyle != null) {
			attrLineStyle.writeXML(writer);
		}
		if (attrAlpha != null) {
			attrAlpha.writeXML(writer);
		}
		if (shadow != null) {
			// Shadow and OuterLight are written through their writerXML method, while reading
			// builds each one through readXMLObject on a new instance.
			shadow.writerXML(writer);
		}
		if (outerLight != null) {
			outerLight.writerXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// Every non-null part is cloned, so the copy can be changed through its setters or change
		// methods without touching this instance.
		LineStyleInfo cloned = (LineStyleInfo) super.clone();
		if (attrLineColor != null) {
			cloned.attrLineColor = (AttrColor) attrLineColor.clone();
		}
		if (attrLineStyle != null) {
			cloned.attrLineStyle = (AttrLineStyle) attrLineStyle.clone();
		}
		if (attrAlpha != null) {
			cloned.attrAlpha = (AttrAlpha) attrAlpha.clone();
		}
		if (shadow != null) {
			cloned.shadow = (Shadow) shadow.clone();
		}
		if (outerLight != null) {
			cloned.outerLight = (OuterLight) outerLight.clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		// Equality covers all five parts, although the JSON form below includes only three of
		// them.
		return ob instanceof LineStyleInfo
				&& ComparatorUtils.equals(((LineStyleInfo) ob).attrLineColor, attrLineColor)
				&& ComparatorUtils.equals(((LineStyleInfo) ob).attrLineStyle, attrLineStyle)
				&& ComparatorUtils.equals(((LineStyleInfo) ob).attrAlpha, attrAlpha)
				&& ComparatorUtils.equals(((LineStyleInfo) ob).shadow, shadow)
				&& ComparatorUtils.equals(((LineStyleInfo) ob).outerLight, outerLight);
	}

	public JSONObject toJSONObject() throws JSONException {
		// Shadow and outer glow are not exported; only the three condition attributes appear, each
		// under its own key and only when non-null.
		JSONObject jo = new JSONObject();
		if (attrLineColor != null) {
			jo.put("attrLineColor", attrLineColor.toJSONObject());
		}
		if (attrLineStyle != null) {
			jo.put("attrLineStyle", attrLineStyle.toJSONObject());
		}
		if (attrAlpha != null) {
			jo.put("attrAlpha", attrAlpha.toJSONObject());
		}
		return jo;
	}
}
