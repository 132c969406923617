/*
 * Holds the legend's position, font and visibility on top of the general border and background
 * settings from GeneralInfo. createLegendGlyph turns legend items into a LegendGlyph carrying
 * these settings, or returns null when the legend is hidden. XML stores position and visibility in
 * an Attr child plus an optional font element, and equality compares all three fields along with
 * the parent state.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 图例属性
 */
public class Legend extends GeneralInfo {
	private static final long serialVersionUID = 1L;
	public static final String XML_TAG = "Legend";

	/**
	 * 4 is also the fallback readXML uses when no position attribute is present.
	 */
	private int position = 4;// 图例位置
	private FRFont frFont;// 图例字体
	private boolean legendVisible = true; // 图例是否显示

	/**
	 * 构造函数
	 */
	public Legend() {
		frFont = FRContext.getDefaultValues().getFRFont();
		
		// New legends start with a fixed grey border and border style 0.
		setBorderColor(new Color(150,150,150));
		setBorderStyle(0);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public FRFont getFRFont() {
		return frFont;
	}

	public void setFRFont(FRFont font) {
		frFont = font;
	}
	
	/**
	 * 设置图例是否显示
	 * @param legendVisible 是否显示
	 */
	public void setLegendVisible(boolean legendVisible){
		this.legendVisible = legendVisible;
	}

	/**
	 * 图例是否显示
	 * @return 是否显示
	 */
	public boolean isLegendVisible(){
		return this.legendVisible;
	}
	
	/**
	 * 根据图例Items创建LegendGlyph对象
	 * 
	 * @param items 图例项
	 * @return LegendGlyph对象，图例不显示时为null
	 */
	public LegendGlyph createLegendGlyph(LegendItem[] items) {
		// Callers must handle null, which means no legend is drawn.
		if (!isLegendVisible()){
			return null;
		}
		LegendGlyph lg = new LegendGlyph(items);
		lg.setFont(frFont);
		lg.setGeneralInfo(this);
		lg.setPosition(position);
		// Always true at this point, because a hidden legend has already returned.
		lg.setVisible(isLegendVisible());
		return lg;
	}
	
	public Object clone() throws CloneNotSupportedException{
		Legend legend = (Legend)super.clone();
		// Gives the clone its own font from FRFont.clone instead of the reference shared with this
		// legend.
		if(this.getFRFont() != null){
			legend.setFRFont((FRFont)this.getFRFont().clone());
		}
		return legend;
	}

	/**
	 * 读取xml标记
	 * 
	 * @param reader
	 *            xml输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		// Position may come from an attribute on the Legend tag itself or from the Attr child;
		// only the Attr child also carries visibility, defaulting to true.
		if (reader.isAttr()) {
			this.setPosition(reader.getAttrAsInt("position", 4));
		}

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(BaseXMLUtils.isFRFontTagName(tagName)){
				setFRFont(BaseXMLUtils.readFRFont(reader));
			}
			if ("Attr".equals(tagName)) {
				this.setPosition(reader.getAttrAsInt("position", 4));
				this.setLegendVisible(reader.getAttrAsBoolean("visible", true));
			}
		}

	}

	/**
	 * 设置XML
	 * 
	 * @param writer
	 *            xml输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Legend");
		super.writeXML(writer);
		// The Attr child is always written, while the font element is written only when a font is
		// set.
		writer.startTAG("Attr").attr("position", this.getPosition()).attr(
				"visible", this.legendVisible).end();
		if(this.getFRFont() != null){
			BaseXMLUtils.writeFRFont(writer,  this.getFRFont());
		}
		writer.end();
	}

	/**
	 * 比较两个对象是否相等
	 * 
	 * @param obj
	 *            对象
	 * @return 相等则true,不等则false
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Legend && super.equals(obj)) {
			return ((Legend) obj).legendVisible == this.legendVisible
					&& ((Legend) obj).position == this.position
					&& ComparatorUtils.equals(((Legend) obj).frFont, this.frFont);
		}
		return false;
	}
	
}
