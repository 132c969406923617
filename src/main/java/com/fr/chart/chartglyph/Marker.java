/*
 * Abstract base for the point symbols drawn on chart series. It keeps a size and a fill
 * background. The string constants name the concrete marker types, and getMarkerType returns one
 * of them. paint saves the graphics Paint, lets the subclass draw only when a background is set,
 * and then restores the Paint. The XML form stores the size in a Style tag and the background
 * separately, while the JSON form carries the size and, when present, the background.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 *  绘图属性图标类型超类
 */
public abstract class Marker implements XMLable {
	
	private static final long serialVersionUID = 6913605407851388493L;

	public static final String XML_TAG = "Marker";

	/**
	 * 默认大小
	 */
	protected double size = 5;
	
	public static String RoundMarker = "RoundMarker"; // 空心圆点

	public static String RoundFilledMarker = "RoundFilledMarker"; // 实心圆点

	public static String SquareFilledMarker = "SquareFilledMarker"; // 实心正方形
	
	public static String TriangleFilledMarker = "TriangleFilledMarker";//实心三角形
	
	public static String DiamondFilledMarker = "DiamondFilledMarker"; //实心菱形
	
	public static String CrossMarker = "CrossMarker";//斜交错的叉
	
	public static String PlusSignMarker = "PlusSignMarker";//加号
	
	public static String CircleFilledMarker = "CircleFilledMarker";//实心圆
	
	public static String MinusSignMarker = "MinusSignMarker";//减号
	
	public static String DiamondMarker = "DiamondMarker";//空心菱形
	
	public static String SquareMarker = "SquareMarker";//空心正方形
	
	public static String TriangleMarker = "TriangleMarker";//空心三角形
	
	public static String CircleMarker = "CircleMarker";//空心圆
	
	public static String AllEqualMarker = "AllEqualMarker";//全等号
	
	public static String ClockLineMarker = "ClockLineMarker";//钟表指针
	
	public static String AntiClockLineMarker = "AntiClockLineMarker";//反向钟表指针
	
	public static String StarMarker = "StarMarker";//星形
	
	public static String XMarker = "XMarker";//叉形
	
	public static String NullMarker = "NullMarker";
	
	public static String PointMarker = "PointMarker";
	
	public static String DowJonesMarker = "DowJonesMarker";

	/**
	 * When null, paint draws nothing at all, so a marker with no background is invisible.
	 */
	protected Background background;

	/**
	 * 构造函数
	 */
	public Marker() {

	}
	
	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	/**
	 * 设置Marker得背景
	 * 
	 * @param background 背景
	 */
	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * 获得Marker的背景
	 * 
	 * @return 背景
	 */
	public Background getBackground() {
		return this.background;
	}

	/**
	 * 画Marker
	 * 
	 * @param g2d 画笔
	 * @param x 坐标x
	 * @param y 坐标y
	 */
	public void paint(Graphics2D g2d, double x, double y) {
		// The saved Paint is put back after drawing, so a subclass may change the paint freely
		// without affecting later drawing.
		Paint oldPaint = g2d.getPaint();

		if (this.background != null) {
			this.paintMarker(g2d, x, y);
		}
		g2d.setPaint(oldPaint);
	}

	/**
	 * 画Marker,由该Marker的子类实现此函数
	 * 
	 * @param g2d 画笔
	 * @param x 坐标x
	 * @param y 坐标y
	 */
	abstract protected void paintMarker(Graphics2D g2d, double x, double y);

	/**
	 * Returns the string type of marker.
	 */
	public abstract String getMarkerType();

	/**
	 * 从xml中读入marker
	 * 
	 * @param reader XMLable Reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if ("Style".equals(reader.getTagName())) {
				// A missing size attribute falls back to 5, the same as the field default.
				this.size = reader.getAttrAsDouble("size", 5);

				String color = null;
				// The colour attribute is read as a signed decimal ARGB integer, with the alpha
				// bits kept. writeXML never writes this attribute, so it is only met in XML from
				// other sources.
				if ((color = reader.getAttrAsString("color", null)) != null) {

					this.background = ColorBackground
							.getInstance(new Color(Integer
									.parseInt(color), true));
				}
			} else if (tagName.equals("Background")) {
				// When both Style/color and Background are present, whichever is read last decides
				// the background.
				this.background = BaseXMLUtils.readBackground(reader);
			}
		}
	}

	/**
	 * 将marker写入xml
	 * 
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);

		// Only the size goes into Style, and the background is written as its own element by
		// BaseXMLUtils.
		writer.startTAG("Style").attr("size", size).end();

		BaseXMLUtils.writeBackground(writer, this.background);

		writer.end();
	}

	public boolean equals(Object obj) {
		// Equality depends only on the class: any instance of this marker's class or a subclass
		// counts as equal, whatever its size or background.
		return this.getClass().isInstance(obj);
	}

	public Object clone() throws CloneNotSupportedException {
		// The clone is shallow, so it shares the same Background object with the original.
		return (Marker) super.clone();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("size", size);
		// The background key is left out when no background is set, so size is the only key that
		// is always present.
		if(background != null){
			jo.put("background", ChartBaseUtils.background2JS(background));
		}
		return jo;
	}
}
