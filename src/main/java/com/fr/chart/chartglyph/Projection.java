/*
 * Projects a 3D chart point onto the 2D plane using rotation and elevation angles given in
 * degrees, with focus used for scaling in perspective mode. The four settings are plain fields
 * with defaults 10, 10, 800 and parallel mode. They are written as attributes of an "Attr" child
 * inside a "Projection" tag, read back from that same child, copied into JSON, and compared field
 * by field in equals.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.geom.Point2D;

/**
 * 立体图形的投影: 把(x, y, z)投到平面上. z 为负时向里, 即向上(仰角)并向右(旋转角)偏移.
 * 模式0为平行投影, 模式1为以焦距透视.
 */
public class Projection implements XMLable {
	private static final long serialVersionUID = 6041830398233315476L;
	public static final String XML_TAG = "Projection";

	public static final byte PARALLEL = 0;
	public static final byte PERSPECTIVE = 1;

	/**
	 * 没有给出基准厚度时的厚度
	 */
	private static final int DEFAULT_DEEP = 100;

	private int rotation = 10;
	private int elevation = 10;
	private int focus = 800;
	private byte mode = PARALLEL;

	public Projection() {
	}

	public Projection(int rotation, int elevation, int focus) {
		this.rotation = rotation;
		this.elevation = elevation;
		this.focus = focus;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getElevation() {
		return elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * 空间点在平面上的位置
	 */
	public Point2D projectee(double x, double y, double z) {
		// Stored angles are degrees while Math trig needs radians. Worked example: rotation 10,
		// elevation 10, z = -100 gives depth 100, px = x + 100 * 0.985 * 0.174 ≈ x + 17.1 and py =
		// y - 100 * 0.174 ≈ y - 17.4.
		double rot = Math.toRadians(rotation);
		double elev = Math.toRadians(elevation);
		double depth = -z;
		double px = x + depth * Math.cos(elev) * Math.sin(rot);
		double py = y - depth * Math.sin(elev);
		// Perspective applies only when focus is positive; with focus 0 or below the point stays
		// parallel-projected even in perspective mode.
		if (mode == PERSPECTIVE && focus > 0) {
			// int focus divided by double sum gives a double; for focus 800 and depth 800 the
			// scale is 800 / 1600 = 0.5. Scaling multiplies px and py directly, so it shrinks
			// toward the origin (0, 0).
			double scale = focus / (focus + depth);
			px = px * scale;
			py = py * scale;
		}
		return new Point2D.Double(px, py);
	}

	/**
	 * 基准厚度在这个投影下的厚度; 没有基准厚度(不为正)时取默认的厚度.
	 */
	public int projecteeDeep(int deepBase) {
		// The projection settings play no part here; a positive base comes back unchanged and 0 or
		// a negative base gives 100.
		return deepBase > 0 ? deepBase : DEFAULT_DEEP;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			// Defaults match the field initialisers, so a missing attribute gives the same value a
			// new Projection has.
			this.rotation = reader.getAttrAsInt("rotation", 10);
			this.elevation = reader.getAttrAsInt("elevation", 10);
			this.focus = reader.getAttrAsInt("focus", 800);
			// mode is stored as an int attribute and narrowed back to byte.
			this.mode = (byte) reader.getAttrAsInt("mode", PARALLEL);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Attributes go on a nested "Attr" element, the only child readXML looks at.
		writer.startTAG("Attr").attr("rotation", rotation).attr("elevation", elevation)
				.attr("focus", focus).attr("mode", mode).end();
		writer.end();
	}

	/**
	 * Every field is primitive, so the shallow Object.clone fully separates the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		return obj instanceof Projection && ((Projection) obj).rotation == rotation
				&& ((Projection) obj).elevation == elevation && ((Projection) obj).focus == focus
				&& ((Projection) obj).mode == mode;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("rotation", rotation);
		jo.put("elevation", elevation);
		jo.put("focus", focus);
		jo.put("mode", mode);
		return jo;
	}
}
