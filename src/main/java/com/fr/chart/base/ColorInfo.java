/*
 * Holds the fill colour, transparency and border settings of a chart series and uses them to paint
 * a shape, write XML and JSON, clone and compare. paint applies the alpha as a source-over
 * composite. It then fills the shape with the series colour when one is set and strokes the
 * outline when the border has a nonzero style and a colour, restoring the caller's graphics state
 * afterwards. readXML accepts either a flat "Attr" element, whose attributes update the current
 * alpha, border and colour objects in place, or separate AttrAlpha, AttrBorder and AttrColor
 * elements that replace them. writeXML always writes the separate form.
 */
package com.fr.chart.base;

import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * 颜色信息
 *
 */
public class ColorInfo implements XMLable, StyleContactWithConditionCollection{
	
	private static final long serialVersionUID = -2219673427793792660L;
	public static final String XML_TAG = "ColorInfo";
	
	private AttrAlpha seriesAttrAlpha;
	private AttrBorder seriesAttrBorder;
	private AttrColor seriesAttrColor;

	/**
	 * Every field starts non-null so that paint and the "Attr" branch of readXML can use them
	 * directly. The setters store whatever reference is passed, including null, and writeXML,
	 * clone and toJSONObject skip null fields.
	 */
	public ColorInfo(){
		seriesAttrAlpha = new AttrAlpha();
		seriesAttrBorder = new AttrBorder();
		seriesAttrColor = new AttrColor();
	}

	/**
	 * 设置分类颜色
	 * @param seriesAttrColor 分类颜色
	 */
	public void setSeriesAttrColor(AttrColor seriesAttrColor) {
		this.seriesAttrColor = seriesAttrColor;
	}

	/**
	 * 返回分类颜色
	 * @return 分类颜色
	 */
	public AttrColor getSeriesAttrColor() {
		return this.seriesAttrColor;
	}

	/**
	 * 通过属性设置边框
	 * @param seriesAttrBorder 系列边框
	 */
	public void setSeriesAttrBorder(AttrBorder seriesAttrBorder) {
		this.seriesAttrBorder = seriesAttrBorder;
	}

	/**
	 * 返回系列边框
	 * @return 系列边框
	 */
	public AttrBorder getSeriesAttrBorder() {
		return this.seriesAttrBorder;
	}

	/**
	 * 设置透明度
	 * @param seriesAttrAlpha 透明度
	 */
	public void setSeriesAttrAlpha(AttrAlpha seriesAttrAlpha) {
		this.seriesAttrAlpha = seriesAttrAlpha;
	}

	/**
	 * 返回透明度
	 * @return 透明度
	 */
	public AttrAlpha getSeriesAttrAlpha() {		
		return this.seriesAttrAlpha;
	}

	/**
	 * 设置属性颜色
	 * @param seriesAttrColor 分类颜色
	 */
	public void changeStyleAttrColor(AttrColor seriesAttrColor) {
		// Has the same effect as setSeriesAttrColor: the passed object is stored by reference, so
		// later changes to it show through here.
		this.seriesAttrColor = seriesAttrColor;
	}

	/**
	 * 设置属性透明度
	 * @param seriesAttrAlpha 透明度
	 */
	public void changeStyleAttrAlpha(AttrAlpha seriesAttrAlpha) {
		this.seriesAttrAlpha = seriesAttrAlpha;
	}

	/**
	 * 设置边框
	 * @param seriesAttrBorder 边框
	 */
	public void changeStyleAttrBorder(AttrBorder seriesAttrBorder) {
		this.seriesAttrBorder = seriesAttrBorder;
	}

	/**
	 * 设置内容
	 * @param contents 字体信息
	 */
	public void changeStyleAttrContents(AttrContents contents) {
		
	}


	/**
	 * 设置线形样式
	 * @param attrLineStyle 线型信息
	 */
	public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
		
	}


	/**
	 * 设置背景
	 * @param attrBackground 背景
	 */
	public void changeStyleAttrBackground(AttrBackground attrBackground) {
		
	}
	
	public void paint(Graphics g, Shape shape) {
		if(shape == null) return;
		
		// The Graphics must be a Graphics2D; any other kind fails here with a ClassCastException.
		Graphics2D g2d = (Graphics2D)g;
		// Composite and paint are saved so they can be restored at the end, which leaves the
		// caller's state as it was.
		Composite tmpComposite = g2d.getComposite();
		Paint tmpPaint = g2d.getPaint();
		
		// The alpha is used for both the fill and the border, so 0.5 draws both at half opacity.
		// AlphaComposite.getInstance rejects values outside 0 to 1.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.seriesAttrAlpha.getAlpha()));
		
		// With no series colour the fill is skipped and only the outline, if any, is drawn.
		if (this.seriesAttrColor.getSeriesColor() != null) {
			g2d.setPaint(this.seriesAttrColor.getSeriesColor());
			g2d.fill(shape);
		}

		// A border style of 0 or a null border colour means no outline is drawn.
		if (this.getSeriesAttrBorder().getBorderStyle() != 0 && this.getSeriesAttrBorder().getBorderColor() != null) {
			// The stroke is saved and restored only inside this branch, because only this branch
			// changes it.
			Stroke tmpStroke = g2d.getStroke();
			g2d.setPaint(this.getSeriesAttrBorder().getBorderColor());
			g2d.setStroke(GraphHelper.getStroke(this.getSeriesAttrBorder().getBorderStyle()));
			g2d.draw(shape);
			g2d.setStroke(tmpStroke);
		}
		
		g2d.setComposite(tmpComposite);
		g2d.setPaint(tmpPaint);
	}

	public void readXML(XMLableReader reader) {
		// Only child elements are handled; each recognised tag is read as it is reached.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if(tagName.equals("Attr")){
			   // The flat form changes the existing objects rather than replacing them. Missing
			   // attributes fall back to style 0 (no outline), black border and series colours,
			   // and full opacity 1.0.
			   this.getSeriesAttrBorder().setBorderStyle(reader.getAttrAsInt("borderStyle", 0));
			   this.getSeriesAttrBorder().setBorderColor(reader.getAttrAsColor("borderColor", Color.black));
			   this.getSeriesAttrColor().setSeriesColor(reader.getAttrAsColor("seriesColor", Color.black));
			   this.getSeriesAttrAlpha().setAlpha(reader.getAttrAsFloat("defaultAlpha", 1.0F));
			} else if (tagName.equals("AttrAlpha")) {
				// Each dedicated tag replaces the whole object with a freshly read one.
				this.seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
			} else if (tagName.equals("AttrBorder")){
				this.seriesAttrBorder = (AttrBorder) reader.readXMLObject(new AttrBorder());
			} else if (tagName.equals("AttrColor")){
				this.seriesAttrColor = (AttrColor) reader.readXMLObject(new AttrColor());
			}
		}
	}

	/**
	 * 将对象写入到XMLPrintWriter中
	 * @param writer xml workspace
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Only the separate child elements are written, so reading the output back goes through
		// the replacement branches, not "Attr".
		writer.startTAG(XML_TAG);
		if(this.seriesAttrAlpha != null){
			this.seriesAttrAlpha.writeXML(writer);
		}
		if(this.seriesAttrBorder != null){
			this.seriesAttrBorder.writeXML(writer);
		}
		if(this.seriesAttrColor != null){
			this.seriesAttrColor.writeXML(writer);
		}
		
		writer.end();
	}

	/**
	 * 克隆
	 * @return 克隆对象
	 * @exception CloneNotSupportedException 克隆出现异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies field references, so the alpha, border and colour objects are
		// cloned as well to keep the clone independent of this one.
		ColorInfo cloned = (ColorInfo) super.clone();
		if (this.seriesAttrAlpha != null) {
			cloned.seriesAttrAlpha = (AttrAlpha) this.seriesAttrAlpha.clone();
		}
		if (this.seriesAttrBorder != null) {
			cloned.seriesAttrBorder = (AttrBorder) this.seriesAttrBorder.clone();
		}
		if (this.seriesAttrColor != null) {
			cloned.seriesAttrColor = (AttrColor) this.seriesAttrColor.clone();
		}
		return cloned;
	}
	
	/**
	 * Equal when the other object is a ColorInfo, including any subclass, whose alpha, border and
	 * colour each compare equal through ComparatorUtils.equals.
	 */
	public boolean equals(Object o) {
		return (o instanceof ColorInfo)
				&& ComparatorUtils.equals(((ColorInfo) o).getSeriesAttrAlpha(), this.seriesAttrAlpha)
				&& ComparatorUtils.equals(((ColorInfo) o).getSeriesAttrBorder(), this.seriesAttrBorder)
				&& ComparatorUtils.equals(((ColorInfo) o).getSeriesAttrColor(), this.seriesAttrColor);
	}

	/**
	 * Null parts are left out of the object instead of being stored as null values.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		
		if(this.seriesAttrAlpha != null){
			jo.put("seriesAttrAlpha", this.seriesAttrAlpha.toJSONObject());
		}
		
		if(this.seriesAttrBorder != null){
			jo.put("seriesAttrBorder", this.seriesAttrBorder.toJSONObject());
		}
		
		if(this.seriesAttrColor != null){
			jo.put("seriesAttrColor", this.seriesAttrColor.toJSONObject());
		}
		
		return jo;
	}
}
