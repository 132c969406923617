/*
 * Maps a number to one of areaNumber colors. refreshMinMax sets the range, and initColor builds
 * the palette from mainColor. getColorsIndex splits the range into equal steps, and
 * getColorWithValue picks the color for a value, rebuilding the palette when its size no longer
 * matches. An areaNumber below 1 is treated as 1 throughout.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 地图的区域配色: 把最小到最大值等分成若干段, 值越大颜色越深(主色的饱和度从低到高).
 */
public class MapHotAreaColor implements XMLable {
	private static final long serialVersionUID = 3817261904530619284L;
	public static final String XML_TAG = "MapHotAreaColor";

	private Color mainColor = new Color(0x31, 0x7d, 0xc4);
	private int areaNumber = 5;
	private double minValue = 0;
	private double maxValue = 0;
	/**
	 * Cached palette, empty until first built; it is rebuilt only when its length differs from the
	 * area count, not when mainColor changes.
	 */
	private Color[] colors = new Color[0];

	public MapHotAreaColor() {
	}

	public Color getMainColor() {
		return mainColor;
	}

	public void setMainColor(Color mainColor) {
		this.mainColor = mainColor;
	}

	public int getAreaNumber() {
		return areaNumber;
	}

	public void setAreaNumber(int areaNumber) {
		this.areaNumber = areaNumber;
	}

	/**
	 * 按数据重新设定范围
	 */
	public void refreshMinMax(double min, double max) {
		// The order of the arguments does not matter: (100, 0) sets min 0 and max 100.
		this.minValue = Math.min(min, max);
		this.maxValue = Math.max(min, max);
	}

	/**
	 * 按段数生成各段的颜色, 第一段最浅
	 */
	public Color[] initColor() {
		int count = Math.max(1, areaNumber);
		Color[] fill = ChartBaseUtils.createFillColorArray(new AttrFillStyle(mainColor, null), count);
		colors = new Color[count];
		for (int i = 0; i < count; i++) {
			// Reverses the fill array, so colors[0] is fill's last entry.
			colors[i] = fill[count - 1 - i];
		}
		return colors;
	}

	private double getStep() {
		return (maxValue - minValue) / Math.max(1, areaNumber);
	}

	/**
	 * 值所在段的序号, 超出范围的取两头的段
	 */
	public int getColorsIndex(double value) {
		double step = getStep();
		// A zero range, as with the default min and max of 0, puts every value in area 0.
		if (step <= 0) {
			return 0;
		}
		// Example: range 0..100 with 5 areas gives a step of 20; 45 gives 2, 100 gives 5 and is
		// clamped to 4, and -30 gives -1 and is clamped to 0.
		int index = (int) ((value - minValue) / step);
		return Math.max(0, Math.min(Math.max(1, areaNumber) - 1, index));
	}

	public Color getColorWithValue(double value) {
		if (colors.length != Math.max(1, areaNumber)) {
			initColor();
		}
		return colors[getColorsIndex(value)];
	}

	/**
	 * 第index段的标签, 如"0-20"
	 */
	public String getLabelWithInt(int index) {
		double step = getStep();
		// With range 0..100 and 5 areas, index 1 has bounds 20 and 40, each passed through
		// generalFormat.
		return ChartBaseUtils.generalFormat(minValue + step * index) + "-" + ChartBaseUtils.generalFormat(minValue + step * (index + 1));
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
			this.mainColor = reader.getAttrAsColor("mainColor", mainColor);
			// Only these two settings are stored; the range and the palette come from
			// refreshMinMax and initColor at run time.
			this.areaNumber = reader.getAttrAsInt("areaNumber", 5);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("areaNumber", areaNumber);
		if (mainColor != null) {
			writer.attr("mainColor", mainColor.getRGB());
		}
		writer.end();
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		MapHotAreaColor cloned = (MapHotAreaColor) super.clone();
		cloned.colors = colors.clone();
		return cloned;
	}

	public boolean equals(Object obj) {
		// Compares only the stored settings, not the range or the cached palette.
		return obj instanceof MapHotAreaColor && ((MapHotAreaColor) obj).areaNumber == areaNumber
				&& ComparatorUtils.equals(((MapHotAreaColor) obj).mainColor, mainColor);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("areaNumber", areaNumber);
		jo.put("minValue", minValue);
		jo.put("maxValue", maxValue);
		JSONArray ja = new JSONArray();
		// A stale palette is rebuilt first, so the JSON always holds max(1, areaNumber) colors.
		Color[] all = colors.length != Math.max(1, areaNumber) ? initColor() : colors;
		for (int i = 0; i < all.length; i++) {
			ja.put(StableUtils.javaColorToCSSColor(all[i]));
		}
		jo.put("colors", ja);
		return jo;
	}
}
