/*
 * Floating report element placed by distances from the report's top-left corner rather than in a
 * cell, with its own value, style and hyperlinks. Sizes are UNIT values written to XML as FU
 * counts. Page splitting may set transient in-page offsets, and the in-page getters prefer these
 * over the report-level distances. toTag renders the element as a sized HTML div. clone gives the
 * value and the hyperlinks their own copies.
 */
package com.fr.report.cell;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.FCloneable;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;

/**
 * 悬浮元素: 按到报表左上角的距离放置, 不占单元格.
 * 分页时另记在所在页里的位置(inClippedPage).
 */
public class FloatElement implements XMLable, FCloneable, java.io.Serializable {

	public static final String XML_TAG = "FloatElement";

	private String name;
	private UNIT leftDistance = UNIT.ZERO;
	private UNIT topDistance = UNIT.ZERO;
	private UNIT width = UNITConstants.DEFAULT_COL_WIDTH;
	private UNIT height = UNITConstants.DEFAULT_ROW_HEIGHT;
	/**
	 * These are transient, so Java serialization does not store them. Null means no in-page offset
	 * was set, and the report-level distance is used instead.
	 */
	private transient UNIT leftDistance_inClippedPage = null;
	private transient UNIT topDistance_inClippedPage = null;
	private Object value;
	private Style style = Style.DEFAULT_STYLE;
	private NameJavaScriptGroup nameHyperlinkGroup;

	public FloatElement() {
	}

	public FloatElement(Object value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UNIT getLeftDistance() {
		return leftDistance;
	}

	public void setLeftDistance(UNIT leftDistance) {
		this.leftDistance = leftDistance;
	}

	public UNIT getTopDistance() {
		return topDistance;
	}

	public void setTopDistance(UNIT topDistance) {
		this.topDistance = topDistance;
	}

	public UNIT getWidth() {
		return width;
	}

	public void setWidth(UNIT width) {
		this.width = width;
	}

	public UNIT getHeight() {
		return height;
	}

	public void setHeight(UNIT height) {
		this.height = height;
	}

	/**
	 * 在所在页里的左边距, 没有分页时等于到报表的左边距
	 */
	public UNIT getLeftDistance_inClippedPage() {
		return leftDistance_inClippedPage == null ? leftDistance : leftDistance_inClippedPage;
	}

	public void setLeftDistance_inClippedPage(UNIT leftDistance) {
		this.leftDistance_inClippedPage = leftDistance;
	}

	public UNIT getTopDistance_inClippedPage() {
		return topDistance_inClippedPage == null ? topDistance : topDistance_inClippedPage;
	}

	public void setTopDistance_inClippedPage(UNIT topDistance) {
		this.topDistance_inClippedPage = topDistance;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Style getStyle() {
		// setStyle accepts null, so the getter restores the default lazily, writing it back into
		// the field.
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public NameJavaScriptGroup getNameHyperlinkGroup() {
		return nameHyperlinkGroup;
	}

	public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
		this.nameHyperlinkGroup = nameHyperlinkGroup;
	}

	/**
	 * 网页中悬浮元素的内容: 文字直接写出, 图片和画图对象画成图片.
	 */
	public Tag toTag(Repository repo) {
		Tag tag = new Tag("div");
		Style s = getStyle();
		// Pixel size comes from the repository's resolution, so the same UNIT width gives
		// different pixel widths at different resolutions. A null value still yields this empty,
		// sized div.
		int w = width.toPixI(repo.getResolution());
		int h = height.toPixI(repo.getResolution());
		tag.css("width", w + "px").css("height", h + "px");
		if (value == null) {
			return tag;
		}
		// Only strings, numbers and booleans become text, with content styles applied but border
		// and background left out. Every other value goes to value2PaintableTag together with the
		// style and pixel size.
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			ReportHTMLWriterUtils.contentStyle2CssExceptBorderAndBackground(s, tag);
			tag.sub(new TextHtml(BaseUtils.textToString(value.toString())));
		} else {
			ReportHTMLWriterUtils.value2PaintableTag(value, new StyleWithSize(s, w, h), tag, repo);
		}
		return tag;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing name attribute sets the name to null, replacing any earlier name.
			this.name = reader.getAttrAsString("name", null);
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Location".equals(tagName)) {
				// Each Location attribute is read as an FU count. A missing width or height falls
				// back to the default column width or row height, so a bare Location tag gives a
				// default-sized element at 0, 0.
				this.leftDistance = FU.getInstance(reader.getAttrAsLong("leftDistance", 0));
				this.topDistance = FU.getInstance(reader.getAttrAsLong("topDistance", 0));
				this.width = FU.getInstance(reader.getAttrAsLong("width", UNITConstants.DEFAULT_COL_WIDTH.toFU()));
				this.height = FU.getInstance(reader.getAttrAsLong("height", UNITConstants.DEFAULT_ROW_HEIGHT.toFU()));
			} else if ("O".equals(tagName) || "Object".equals(tagName)) {
				this.value = BaseXMLUtils.readObject(reader);
			} else if ("Style".equals(tagName)) {
				this.style = BaseXMLUtils.readFullStyle(reader);
			} else if ("NameJavaScriptGroup".equals(tagName) || "NameHyperlinkGroup".equals(tagName)) {
				NameJavaScriptGroup group = new NameJavaScriptGroup();
				reader.readXMLObject(group);
				this.nameHyperlinkGroup = group;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (name != null) {
			writer.attr("name", name);
		}
		// Location is written even when all four values are defaults. The other parts are skipped
		// when empty or default.
		writer.startTAG("Location").attr("leftDistance", leftDistance.toFU())
				.attr("topDistance", topDistance.toFU())
				.attr("width", width.toFU())
				.attr("height", height.toFU()).end();
		if (value != null) {
			BaseXMLUtils.writeObject(writer, value);
		}
		// The default style is left out. A freshly created element reading this back keeps its
		// initial default style.
		if (style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)) {
			BaseXMLUtils.writeStyle(writer, style);
		}
		if (nameHyperlinkGroup != null) {
			nameHyperlinkGroup.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the UNIT fields and the style by reference; only the value and the
		// hyperlink group get their own copies.
		FloatElement cloned = (FloatElement) super.clone();
		if (value != null) {
			cloned.value = BaseUtils.cloneObject(value);
		}
		if (nameHyperlinkGroup != null) {
			cloned.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof FloatElement)) {
			return false;
		}
		FloatElement o = (FloatElement) obj;
		// Distances and sizes are compared as FU counts, and styles through getStyle, so a null
		// style equals the default style.
		return ComparatorUtils.equals(name, o.name)
				&& leftDistance.toFU() == o.leftDistance.toFU() && topDistance.toFU() == o.topDistance.toFU()
				&& width.toFU() == o.width.toFU() && height.toFU() == o.height.toFU()
				&& ComparatorUtils.equals(value, o.value)
				&& ComparatorUtils.equals(getStyle(), o.getStyle())
				&& ComparatorUtils.equals(nameHyperlinkGroup, o.nameHyperlinkGroup);
	}

	public int hashCode() {
		// The hash uses only the name, which equal elements share; every unnamed element hashes to
		// 0.
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return "FloatElement[" + name + "]:" + value;
	}
}
