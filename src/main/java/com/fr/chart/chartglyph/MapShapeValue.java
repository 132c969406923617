/*
 * Holds one named map region as a list of integer points plus a mark type that says whether the
 * points form a single spot (POINT) or click points for an area (AREA). The list is filled from an
 * array in the constructor or setShape, or from XML children in readXML, and writeXML produces the
 * matching MV and onepoint tags. getShape returns a fresh array each time.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图值类型(坐标以值的形式存入 )
 */
public class MapShapeValue implements XMLable {
	public static final int POINT = 0;//单点
	public static final int AREA = 1;//区域

	public static final String XML_TAG = "MapShapeValue";

	private static final long serialVersionUID = -6419781384619370060L;
	private String name;
	private List shape = new ArrayList();
	/**
	 * Defaults to AREA, so regions read from XML without a markType attribute are treated as
	 * areas.
	 */
	private int markType = AREA;// 类型，是一个点还是一组点

	public MapShapeValue() {
		super();
	}

	public MapShapeValue(String name, Point[] shapes, int markType) {
		super();
		setName(name);
		for(int i=0; i<shapes.length; i++){
			this.shape.add(shapes[i]);
		}
		setMarkType(markType);
	}

	/**
	 * 设置名字
	 * 
	 * @param name
	 *            名字
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 返回名字
	 * 
	 * @return 名字
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置坐标
	 * 
	 * @param shape
	 *            坐标
	 */
	public void setShape(Point[] shape) {
		// A null array leaves the shape empty instead of failing.
		this.shape.clear();
		if (shape != null) {
			for (int i = 0; i < shape.length; i++) {
				this.shape.add(shape[i]);
			}
		}
	}

	/**
	 * 返回坐标
	 * 
	 * @return 坐标
	 */
	public Point[] getShape() {
		// Returns a new array each call. Changing the array does not change the stored list, but
		// the Point objects inside it are the same ones.
		return (Point[])shape.toArray(new Point[shape.size()]);
	}

	/**
	 * 设置类型
	 * 
	 * @param markType
	 *            类型
	 */
	public void setMarkType(int markType) {
		this.markType = markType;
	}

	/**
	 * 返回类型
	 * 
	 * @return 类型
	 */
	public int getMarkType() {
		return markType;
	}

	/**
	 * 读XML
	 * 
	 * @param reader
	 *            XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		// Called once for each child tag. The MV tag sets the name and type and may add a point,
		// while each onepoint tag adds one more point.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("MV", tagName)) {
				this.name = reader.getAttrAsString("name", "");
				// When the attribute is missing, the current mark type is kept.
				this.markType = reader.getAttrAsInt("markType", this.markType);
				int pointX = reader.getAttrAsInt("pointx", 0);
				int pointY = reader.getAttrAsInt("pointy", 0);
				// A point with either coordinate at 0 is dropped. For example, px=0 and py=15 adds
				// nothing, so points on the image's top row or left column cannot be stored.
				if (pointX != 0 && pointY != 0) {
					shape.add(new Point(pointX, pointY));
				}
			} else if (ComparatorUtils.equals("onepoint", tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						int pointX = reader.getAttrAsInt("px", 0);
						int pointY = reader.getAttrAsInt("py", 0);
						if (pointX != 0 && pointY != 0) {
							shape.add(new Point(pointX, pointY));
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("MV").attr("name", name).attr("markType", markType)
				.end();
		for (int i = 0; i < shape.size(); i++) {
			writer.startTAG("onepoint");
			Point pt = (Point)shape.get(i);
			writer.attr("px", pt.getX());
			writer.attr("py", pt.getY());
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// The clone gets its own point list; the Point objects in it are shared.
		MapShapeValue mapShapeValue = (MapShapeValue) super.clone();
		mapShapeValue.shape = new ArrayList(shape);
		return mapShapeValue;
	}
}
