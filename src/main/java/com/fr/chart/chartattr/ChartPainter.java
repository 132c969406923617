/*
 * Keeps named glyphs, each either a ChartGlyph or a ready Image, in the inherited nameObjectList,
 * and draws the one picked by the inherited selected index. The creator fills the list with
 * addNamedGlyph and sets size, ID and dependent widget names. toImage and paint both find their
 * glyph through getSelectedGlyph, which falls back to the first glyph when the selected index is
 * out of range. Cloning gives the copy its own dependency array.
 */
package com.fr.chart.chartattr;

import com.fr.base.GraphHelper;
import com.fr.base.NameObject;
import com.fr.base.Style;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * 计算后的图表: 每个图表一个带名字的图元(ChartGlyph, 也可以是图片), 选中的那个画到单元格里.
 * 宽高, ID与依赖的控件名由创建者设置, 前端按ID找回它.
 */
public class ChartPainter extends AbstractChartPainter {
	private static final long serialVersionUID = 2214598384659637716L;

	private int width;
	private int height;
	/**
	 * Transient, so the ID is not written when this painter is serialized.
	 */
	private transient String ID = "";
	/**
	 * Never null: it starts empty and the setter turns null into an empty array, which clone
	 * relies on when it copies the array.
	 */
	private String[] widgetDependenced = new String[0];

	public ChartPainter() {
	}

	/**
	 * 加入一个带名字的图元
	 */
	public void addNamedGlyph(String name, Object glyph) {
		nameObjectList.add(new NameObject(name, glyph));
	}

	public int getGlyphCount() {
		return nameObjectList.size();
	}

	/**
	 * Unlike getGlyph, there is no bounds check here, so an index outside the list throws from the
	 * list access.
	 */
	public String getGlyphName(int index) {
		return ((NameObject) nameObjectList.get(index)).getName();
	}

	/**
	 * 第index个图元, 越界时为null
	 */
	public Object getGlyph(int index) {
		if (index < 0 || index >= nameObjectList.size()) {
			return null;
		}
		return ((NameObject) nameObjectList.get(index)).getObject();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String[] getWidgetDependenced() {
		return widgetDependenced;
	}

	public void setWidgetDependenced(String[] widgetDependenced) {
		this.widgetDependenced = widgetDependenced == null ? new String[0] : widgetDependenced;
	}

	/**
	 * 选中的图元, 选中序号越界时取第一个
	 */
	private Object getSelectedGlyph() {
		int index = getSelectedIndex();
		// Example: with 3 glyphs, a selected index of 5 or -1 uses glyph 0; with no glyphs,
		// getGlyph(0) returns null.
		if (index < 0 || index >= getGlyphCount()) {
			index = 0;
		}
		return getGlyph(index);
	}

	/**
	 * 把选中的图表画成width*height的图片; 没有图表时为空白图片.
	 */
	public Image toImage(int width, int height, int resolution) {
		Object glyph = getSelectedGlyph();
		if (glyph instanceof ChartGlyph) {
			return ((ChartGlyph) glyph).toImage(width, height, resolution);
		} else if (glyph instanceof Image) {
			// A stored image is returned as it is, so the requested width, height and resolution
			// are ignored for it.
			return (Image) glyph;
		}
		// No glyph, or one of another type, gives a blank transparent image; each side is at least
		// 1 because BufferedImage rejects a zero or negative size.
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * 在(0, 0, width, height)中画选中的图表
	 */
	public void paint(Graphics g, int width, int height, int resolution, Style style) {
		Object glyph = getSelectedGlyph();
		if (glyph == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		if (glyph instanceof ChartGlyph) {
			// The glyph is rendered at the requested size and drawn at the origin, so it covers
			// (0, 0, width, height).
			g2d.drawImage(((ChartGlyph) glyph).toImage(width, height, resolution), 0, 0, null);
		} else if (glyph instanceof Image) {
			// A stored image is placed by the style's image layout, and by layout 0 when no style
			// is given.
			GraphHelper.paintImage(g2d, width, height, (Image) glyph, style == null ? 0 : style.getImageLayout(), 0, 0, -1, -1);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ChartPainter cloned = (ChartPainter) super.clone();
		// Copying the array keeps changes to the clone's dependencies out of the original; the
		// strings themselves are shared.
		cloned.widgetDependenced = widgetDependenced.clone();
		return cloned;
	}

	public boolean equals(Object obj) {
		// Only the inherited state plus width and height are compared; ID and the widget
		// dependencies do not affect equality.
		return obj instanceof ChartPainter && super.equals(obj)
				&& ((ChartPainter) obj).width == width && ((ChartPainter) obj).height == height;
	}
}
