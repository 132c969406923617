/*
 * Lays out a plot as a grid of meters, one row per series and one column per category, with GAP
 * spacing between cells and around the edge. Each data point gets a Meter built from its category
 * name, its value and the shared MeterStyle. The Meter becomes the point's draw implementation,
 * with a title label reserved above it. Drawing puts the info first and then the inherited plot
 * drawing on top, and clone and JSON output carry the meter style as well.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 这是个继承PlotGlyph类。
 * 提供了一些画Plot的方法。在ChartColloction中的列和值，均由MeterPlotGlyph画出。
 *
 */
public class MeterPlotGlyph extends PlotGlyph {

	/**
	 * Placing every meter requires a meter style to be set before layoutDataSeriesGlyph runs.
	 */
	private static final long serialVersionUID = -7720249461263542792L;

	// Meter相互之间以及与边界的统一间隔
    static final public double GAP = 10;

	// 仪表盘样式
    private MeterStyle meterStyle;
    
    /**
     * The meter style stays null until setMeterStyle is called.
     */
    public MeterPlotGlyph() {
    }

    /**
     * 计算坐标轴的布局。
     * @param plotorient 方向
     */
    public void layoutAxisGlyph(int plotorient) {
        //x轴和y轴矢量均为空
    }
    
    public void setMeterStyle(MeterStyle meterStyle) {
    	this.meterStyle = meterStyle;
    }

    public MeterStyle getMeterStyle() {
    	return this.meterStyle;
    }
        
    public void layoutDataSeriesGlyph(int plotorient) {
        Rectangle2D rect = getBounds();

        int rowCount = getSeriesSize();
        int columnCount = getCategoryCount();

        // The height left after rowCount+1 gaps is split evenly: a height of 230 with 2 rows gives
        // (230 - 30) / 2 = 100. With no series the loops below do not run.
        double rowHeight = (rect.getHeight() - (rowCount + 1) * GAP) / rowCount;
        // A width of 340 with 3 columns gives (340 - 40) / 3 = 100, so column j starts at x = 10 +
        // j * 110.
        double columnWidth = (rect.getWidth() - (columnCount + 1) * GAP) / columnCount;

        for (int i = 0; i < rowCount; i++) {
            DataSeries ds = getSeries(i);
            for (int j = 0; j < columnCount; j++) {
                DataPoint dp = ds.getDataPoint(j);
                layoutDataPoint(dp, columnWidth, rowHeight, i, j, plotorient);
            }
        }
    }

	/**
	 * 布局单个仪表盘.
	 * @param dp DataPoint
	 * @param columnWidth 列宽
	 * @param rowHeight 行高
	 * @param rowIdx 当前的行
	 * @param colIdx 当前的列
	 * @param plotorient 方向
	 */
    private void layoutDataPoint(DataPoint dp, double columnWidth, double rowHeight,
			int rowIdx, int colIdx, int plotorient) {
		// The category name becomes the meter's title text, styled by the meter style's title
		// attributes.
		String value = dp.getCategoryName();
		TextGlyph textGlyph = new TextGlyph(value, getMeterStyle()
				.getTitleTextAttr());
		Meter meter = new Meter(textGlyph, dp.getValue(), getMeterStyle());
		// The meter replaces the point's normal drawing, so the point is drawn as this meter.
		dp.setDrawImpl(meter);
		
		Dimension2D labelSize = GlyphUtils.calculateTextDimensionWithNoRotation(value,
				getMeterStyle().getTitleTextAttr(),
				plotorient);

		// The cell starts below the label: its top is GAP + row offset + label height, and that
		// same height is taken off rowHeight. A 100-high row with a 20-high label gives an 80-high
		// meter.
		Rectangle2D rectangle = new Rectangle2D.Double(GAP
				+ colIdx * (columnWidth + GAP), GAP + rowIdx * (rowHeight + GAP)
				+ labelSize.getHeight(), columnWidth, rowHeight - labelSize.getHeight());
		meter.setBounds(rectangle);
        
		
		
        // The data label is cleared, and only the meter stands for the point.
        dp.setDataLabel(null);
	}

    /**
     * 画Plot。
     * @param g Graphics
     * @param plotorient 方向
     */
	public void draw(Graphics g, int plotorient) {
		//画信息
		drawInfo(g);
		
        // The info is drawn before the inherited drawing, so the meters paint over it.
        super.draw(g,plotorient);
	}    

	public boolean equals(Object o) {
		return o instanceof MeterPlotGlyph && super.equals(o)
				&& ComparatorUtils.equals(((MeterPlotGlyph) o).meterStyle,
						this.meterStyle);
	}

	/**
	 * Clone
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		MeterPlotGlyph clone = (MeterPlotGlyph) super.clone();
		if (meterStyle != null) {
			// The style is cloned too, so changing the copy's style does not affect the original.
			clone.meterStyle = (MeterStyle) this.meterStyle.clone();
		}
		return clone;
	}

	/**
	 * tojson
	 */
	 public JSONObject toJSONObject () throws JSONException {
	 	JSONObject jo = super.toJSONObject();
	 	if (this.meterStyle != null) {
		 	// The style type goes out next to the style's own JSON.
		 	jo.put("meterStyleType", meterStyle.getMeterStyleType());
		 	jo.put("meterStyle", meterStyle.toJSONObject());
	 	}
		return jo;
	 }

	public String getPlotGlyphType() {
		return "MeterPlotGlyph";
	}
}
