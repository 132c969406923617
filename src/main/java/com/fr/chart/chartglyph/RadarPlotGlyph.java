/*
 * Builds and paints a radar chart plot around a RadarAxisGlyph. layoutAxisGlyph has to run first:
 * it sizes the axis in plot-local coordinates and then shifts the plot bounds, after which
 * layoutDataSeriesGlyph maps the j-th data point of each series onto the j-th spoke to build a
 * closed path with markers and labels. Drawing paints the background, grid and interval bands,
 * then the axis, both translated to the plot's corner, and finally calls the superclass.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.IteratorChain;

/**
 * 雷达图分量
 */
public class RadarPlotGlyph extends PlotGlyph {

	private static final long serialVersionUID = 2762582684044348340L;
	/** 雷达坐标轴 */
	private RadarAxisGlyph radarAxisGlyph;
	/** 是否需要填充整个多边形区域 */
	private boolean isFilled = false;
	/** 网格线间隔背景颜色 */
	private Color intervalColor = null;

	public RadarPlotGlyph() {
	}
	
	public Iterator selectableChildren() {
		List list = new ArrayList();
		// The axis is offered for selection before the superclass's children.
		if (radarAxisGlyph != null) {
			list.add(radarAxisGlyph);
		}
		return new IteratorChain(new Iterator[] {
				list.iterator(), super.selectableChildren() });
	}

	/**
	 * 画分量
	 * @param g
	 * @param resolution
	 */
	public void draw(Graphics g, int resolution) {
		drawInfo(g);
		Graphics2D gg2d = (Graphics2D) g;
		// Axis geometry is relative to the plot's top-left corner, so the graphics are translated
		// there and back before super.draw.
		gg2d.translate(getBounds().getX(), getBounds().getY());
		if (radarAxisGlyph != null) {
			radarAxisGlyph.draw(gg2d, resolution);
		}
		gg2d.translate(-getBounds().getX(), -getBounds().getY());
		super.draw(gg2d, resolution);
	}

	@Override
	public void drawInfo(Graphics g) {
		paint(g);
		Graphics2D gg2d = (Graphics2D) g;
		gg2d.translate(getBounds().getX(), getBounds().getY());
		if (radarAxisGlyph != null) {
			radarAxisGlyph.drawAxisGrid(gg2d);
			if (intervalColor != null) {
				radarAxisGlyph.paintRadarBackground(gg2d, intervalColor);
			}
		}
		gg2d.translate(-getBounds().getX(), -getBounds().getY());
	}

	/**
	 * 设置雷达坐标轴
	 * @param radarAxisGlyph
	 */
	public void setRadarAxisGlyph(RadarAxisGlyph radarAxisGlyph) {
		this.radarAxisGlyph = radarAxisGlyph;
	}

	/**
	 * 获得雷达坐标轴
	 * @return
	 */
	public RadarAxisGlyph getRadarAxisGlyph() {
		return radarAxisGlyph;
	}

	public void setFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}

	public boolean isFilled() {
		return this.isFilled;
	}

	public void setIntervalColor(Color intervalColor) {
		this.intervalColor = intervalColor;
	}

	public boolean equals(Object obj) {
		return obj instanceof RadarPlotGlyph
				&& super.equals(obj)
				&& ComparatorUtils.equals(
						((RadarPlotGlyph) obj).radarAxisGlyph, radarAxisGlyph)
				&& ComparatorUtils.equals(((RadarPlotGlyph) obj).intervalColor,
						intervalColor) && ((RadarPlotGlyph) obj).isFilled == isFilled;
	}

	public Object clone() throws CloneNotSupportedException {
		// The axis is cloned too, so the copy gets its own axis instead of the original's.
		RadarPlotGlyph newRadarAxisGlyph = (RadarPlotGlyph) super.clone();
		if (radarAxisGlyph != null) {
			newRadarAxisGlyph.radarAxisGlyph = (RadarAxisGlyph) radarAxisGlyph
					.clone();
		}
		return newRadarAxisGlyph;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (radarAxisGlyph != null) {
			jo.put("radarAxisGlyph", radarAxisGlyph.toJSONObject());
		}
		
		jo.put("isFilled", isFilled);
		if (intervalColor != null) {
			// The color is written as a CSS color string, and only when set.
			jo.put("intervalColor", StableUtils.javaColorToCSSColor(intervalColor));
		}
    
		return jo;
	}

  public String getPlotGlyphType() {
    return "RadarPlotGlyph";
  }

  /**
	 * 布局坐标轴分量
	 * @param resolution
	 */
	public void layoutAxisGlyph(int resolution) {
		// Expects radarAxisGlyph to be set. The axis is laid out at 0,0 in a rectangle 20 pixels
		// shorter than the plot: a 400 by 300 plot at (10, 10) gives origin (200, 140) and spoke
		// length 140, and the plot becomes 400 by 280 at (10, 20).
		Rectangle2D re = getBounds();
		// 先减掉预留的高度20
		double distance = 20;
		Rectangle2D temp = new Rectangle2D.Double(0, 0, re.getWidth(), re.getHeight() - distance);
		radarAxisGlyph.init(temp);
		radarAxisGlyph.dealPlotBoundsWithAxisLabel(temp, resolution);
		// The unit length depends on axisLength, so this has to follow init.
		radarAxisGlyph.calculateAxisLengthUnit();
		// 计算完坐标轴的范围后再调整图表的范围
		setBounds(new Rectangle2D.Double(re.getX(), re.getY() + distance / 2, re.getWidth(), re.getHeight()
				- distance));
	}

	/**
	 * 布局分量
	 * @param resolution
	 */
	public void layoutDataSeriesGlyph(int resolution) {
		// Must follow layoutAxisGlyph, since points come from the axis origin and spoke length.
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries dataSeries = getSeries(i);
			GeneralPath generalPath = new GeneralPath();
			DataPoint dataPoint = null;
			double value = 0;
			Point2D point = null;
			for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
				dataPoint = dataSeries.getDataPoint(j);
				value = dataPoint.getValue();
				// Point j is placed on spoke j, clamped to that category's range.
				point = getRadarAxisGlyph().getPointInBounds(j, value);
				// A null value either pulls the path to the centre, when null values break the
				// line, or is skipped with no marker or label.
				if (dataPoint.isValueIsNull()) {
					if (isNullValueBreak()) {
						point = getRadarAxisGlyph().getOrigin();
					} else {
						continue;
					}
				}
				recalLabelPath(generalPath, point, dataPoint,
						j, resolution);
			}
			// Closing joins the last plotted point back to the first, completing the polygon.
			generalPath.closePath();
			dealFolderLine(generalPath, dataSeries);
			// When filled, the same closed path is wrapped in a ShapeGlyph and set as the series'
			// draw implementation after the fold line.
			dealFilledShape(generalPath, dataSeries);
		}
	}

	private void recalLabelPath(GeneralPath generalPath, Point2D point,
			DataPoint dataPoint, int i, int resolution) {
		if (generalPath.getCurrentPoint() == null) {
			// The first plotted point starts the path, and every later point extends it.
			generalPath.moveTo((float) point.getX(), (float) point.getY());
		} else {
			generalPath.lineTo((float) point.getX(), (float) point.getY());
		}
		MarkerGlyph markGlyph0 = new MarkerGlyph();
		dataPoint.setDrawImpl(markGlyph0);
		// Each marker is a 10 by 10 square centred on the point.
		markGlyph0.setShape(new Rectangle2D.Double(point.getX() - 5, point.getY() - 5, 10, 10));
		markGlyph0.dealCondition4Line(getConditionCollection(), dataPoint,
				createColors4Series());
		dealDataPointLabel(dataPoint, resolution);
	}

	/**
	 * 绘制线
	 * @param generalPath
	 * @param dataSeries
	 */
	private void dealFolderLine(GeneralPath generalPath, DataSeries dataSeries) {
		FoldLine foldLine = new FoldLine(generalPath);
		dataSeries.setDrawImpl(foldLine);
		getConditionCollection().changeStyleConditionWithInfo(foldLine.getLineStyleInfo(), dataSeries, createColors4Series());
	}

	/**
	 * 处理填充的多边形
	 * @param generalPath
	 * @param dataSeries
	 */
	private void dealFilledShape(GeneralPath generalPath, DataSeries dataSeries) {
		if (isFilled()) {
			ShapeGlyph shapeGlyph = new ShapeGlyph(generalPath);
			shapeGlyph.dealCondition(getConditionCollection(), dataSeries,
					createColors4Series());
			dataSeries.setDrawImpl(shapeGlyph);
		}
	}

	/**
	 * 获得数据点标签的边界.
	 * @param labelSize
	 * @param defaultBounds
	 * @param resolution
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition(
			Dimension2D labelSize, Rectangle2D defaultBounds, int resolution) {
		// Data point labels are placed as for a line chart.
		return getDataPointLabelBoundsWithPosition4Line(labelSize,
				defaultBounds, resolution);
	}
}
