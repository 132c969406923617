/*
 * A whole chart made of an optional title, plot, legend and data sheet inside one bounds
 * rectangle. draw paints the chart background, lets ChartGlyphLayout place the parts, and then
 * draws the plot, title, legend and data sheet in that order, so later parts cover the plot.
 * toImage sets the bounds to the image size before drawing, and toImageWithoutDefaultTitle drops a
 * blank title for one render. Selection, cloning, equality and JSON export walk the same four
 * parts.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一张图表: 标题, 绘图区, 图例与数据表. 画的时候先按bounds布局再依次画出.
 */
public class ChartGlyph extends GeneralGlyph {
	private static final long serialVersionUID = 2957126640378545836L;

	private Rectangle2D bounds;
	private TitleGlyph titleGlyph;
	private PlotGlyph plotGlyph;
	private LegendGlyph legendGlyph;
	private DataSheetGlyph dataSheetGlyph;
	private boolean isJSDraw = false;

	public ChartGlyph() {
	}

	/**
	 * 图表的区域; 返回副本, 布局时可以随意缩小它.
	 */
	public Rectangle2D getBounds() {
		// A copy is returned so that layout code can shrink it without changing the chart's own
		// bounds.
		return bounds == null ? null : (Rectangle2D) bounds.clone();
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	public TitleGlyph getTitleGlyph() {
		return titleGlyph;
	}

	public void setTitleGlyph(TitleGlyph titleGlyph) {
		this.titleGlyph = titleGlyph;
	}

	public PlotGlyph getPlotGlyph() {
		return plotGlyph;
	}

	public void setPlotGlyph(PlotGlyph plotGlyph) {
		this.plotGlyph = plotGlyph;
	}

	public LegendGlyph getLegendGlyph() {
		return legendGlyph;
	}

	public void setLegendGlyph(LegendGlyph legendGlyph) {
		this.legendGlyph = legendGlyph;
	}

	public DataSheetGlyph getDataSheetGlyph() {
		return dataSheetGlyph;
	}

	public void setDataSheetGlyph(DataSheetGlyph dataSheetGlyph) {
		this.dataSheetGlyph = dataSheetGlyph;
	}

	public boolean isJSDraw() {
		return isJSDraw;
	}

	public void setJSDraw(boolean isJSDraw) {
		this.isJSDraw = isJSDraw;
	}

	/**
	 * Unlike getBounds, the shape and the fill outline hand out the live field itself, not a copy.
	 */
	public Shape getShape() {
		return bounds;
	}

	public Shape getOutline4Fill() {
		return bounds;
	}

	/**
	 * Children are listed title, plot, legend, data sheet, and null parts are left out.
	 */
	public Iterator selectableChildren() {
		List list = new ArrayList();
		if (titleGlyph != null) {
			list.add(titleGlyph);
		}
		if (plotGlyph != null) {
			list.add(plotGlyph);
		}
		if (legendGlyph != null) {
			list.add(legendGlyph);
		}
		if (dataSheetGlyph != null) {
			list.add(dataSheetGlyph);
		}
		return list.iterator();
	}

	/**
	 * 画背景与边框, 布局, 再画绘图区, 标题, 图例与数据表.
	 */
	public void draw(Graphics g, int resolution) {
		// Without bounds there is no area to lay out, so nothing at all is drawn, not even the
		// background.
		if (bounds == null) {
			return;
		}
		paint(g);
		// Layout runs on every draw, after the background is painted, so the parts' positions
		// follow the current bounds.
		ChartGlyphLayout.doLayout(this, resolution);
		if (plotGlyph != null) {
			plotGlyph.draw(g, resolution);
		}
		// The title and legend are skipped when they are hidden; the plot and data sheet are drawn
		// whenever they exist.
		if (titleGlyph != null && titleGlyph.isVisible()) {
			titleGlyph.draw(g, resolution);
		}
		if (legendGlyph != null && legendGlyph.isVisible()) {
			legendGlyph.draw(g, resolution);
		}
		if (dataSheetGlyph != null) {
			dataSheetGlyph.draw(g, resolution);
		}
	}

	/**
	 * 画成width*height的图片
	 */
	public Image toImage(int width, int height, int resolution) {
		// The image is at least 1x1 because BufferedImage rejects a zero size, but the bounds keep
		// the requested size, so width 0 gives a 1-pixel image with zero-width bounds.
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The chart's own bounds are replaced here and stay at the image size after the call
		// returns.
		setBounds(new Rectangle2D.Double(0, 0, width, height));
		draw(g2d, resolution);
		g2d.dispose();
		return image;
	}

	/**
	 * 画成图片, 没有文字的标题不占位置也不画.
	 */
	public Image toImageWithoutDefaultTitle(int width, int height, int resolution) {
		TitleGlyph title = titleGlyph;
		// A title counts as blank when its text is null or only whitespace.
		if (title != null && (title.getText() == null || title.getText().trim().length() == 0)) {
			titleGlyph = null;
		}
		// The finally block puts the title back even if drawing throws.
		try {
			return toImage(width, height, resolution);
		} finally {
			titleGlyph = title;
		}
	}

	public boolean equals(Object obj) {
		// Bounds are not part of equality; only the flag, the superclass state and the four parts
		// are compared.
		return obj instanceof ChartGlyph && super.equals(obj)
				&& ((ChartGlyph) obj).isJSDraw == isJSDraw
				&& ComparatorUtils.equals(((ChartGlyph) obj).titleGlyph, titleGlyph)
				&& ComparatorUtils.equals(((ChartGlyph) obj).plotGlyph, plotGlyph)
				&& ComparatorUtils.equals(((ChartGlyph) obj).legendGlyph, legendGlyph)
				&& ComparatorUtils.equals(((ChartGlyph) obj).dataSheetGlyph, dataSheetGlyph);
	}

	public Object clone() throws CloneNotSupportedException {
		ChartGlyph cloned = (ChartGlyph) super.clone();
		if (bounds != null) {
			cloned.bounds = (Rectangle2D) bounds.clone();
		}
		if (titleGlyph != null) {
			cloned.titleGlyph = (TitleGlyph) titleGlyph.clone();
		}
		if (plotGlyph != null) {
			cloned.plotGlyph = (PlotGlyph) plotGlyph.clone();
		}
		if (legendGlyph != null) {
			cloned.legendGlyph = (LegendGlyph) legendGlyph.clone();
		}
		if (dataSheetGlyph != null) {
			cloned.dataSheetGlyph = (DataSheetGlyph) dataSheetGlyph.clone();
		}
		return cloned;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("isJSDraw", isJSDraw);
		// Bounds are exported as plain x, y, width and height numbers.
		if (bounds != null) {
			jo.put("bounds", new JSONObject().put("x", bounds.getX()).put("y", bounds.getY())
					.put("width", bounds.getWidth()).put("height", bounds.getHeight()));
		}
		if (titleGlyph != null) {
			jo.put("titleGlyph", titleGlyph.toJSONObject());
		}
		if (plotGlyph != null) {
			jo.put("plotGlyph", plotGlyph.toJSONObject());
		}
		if (legendGlyph != null) {
			jo.put("legendGlyph", legendGlyph.toJSONObject());
		}
		if (dataSheetGlyph != null) {
			jo.put("dataSheetGlyph", dataSheetGlyph.toJSONObject());
		}
		return jo;
	}
}
