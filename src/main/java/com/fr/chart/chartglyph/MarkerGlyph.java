/*
 * Draws one chart marker, centred in a rectangular bounds and blended at a chosen opacity. The
 * bounds come from setShape, and getShape returns them as a new rectangle. dealCondition4Line
 * takes the marker type, fill colour and alpha for a data point from its series conditions. equals
 * compares alpha, bounds and marker, and toJSONObject adds the alpha to the parent's JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrMarkerType;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Shape中突出显示各点的标记类。
 *
 */
public class MarkerGlyph extends SpecialGlyph {

	private static final long serialVersionUID = 7868484475190979219L;

	// 形状，可以是各种形状：圆，方，三角等。
	private Marker marker;

	//位置，大小。
	private double x, y, width, height;

	// 透明度
	private float alpha = 1;
	
	/**
	 * Leaves the marker null, so draw does nothing until setMarker is called.
	 */
	public MarkerGlyph() {
	}

	/**
	 * 工造函数。
	 * @param marker 标记形状
	 * @param color 形状颜色
	 */
	public MarkerGlyph(Marker marker, Color color) {
		// Only the marker is stored; the color argument is not kept.
		setMarker(marker);
    }

	/**
	 * 绘制。
	 * @param g 画图
	 * @param plotorient 方向
	 */
	public void draw(Graphics g, int plotorient) {
		Graphics2D g2d = (Graphics2D) g;
		if (getMarker() == null) {
			return;
		}
		
		Paint oldPaint = g2d.getPaint();
		Composite oldComposite = g2d.getComposite();
		// SRC_OVER with the glyph's alpha: 1 paints fully opaque, 0.5 half-blends with what is
		// already drawn.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha()));
		// The marker is painted at the centre of the bounds: x=10, y=20, width=8, height=6 gives
		// the point (14, 23).
		getMarker().paint(g2d,x + width / 2.0, y + height / 2.0);
		// The paint and composite saved above are put back, so later drawing on the same Graphics
		// is not tinted or faded.
		g2d.setPaint(oldPaint);
		g2d.setComposite(oldComposite);
	}

	/**
	 * 获得形状。
	 * @return 形状
	 */
	public Shape getShape() {
		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * 设置形状。
	 * @param shape 形状
	 */
	public void setShape(Rectangle2D shape) {
		x = shape.getX();
		y = shape.getY();
		width = shape.getWidth();
		height = shape.getHeight();
	}

	/**
	 * 设置标记形状。
	 * @param marker 标记形状
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	/**
	 * 获得标记形状。
	 * @return 标记形状
	 */
	public Marker getMarker() {
		return marker;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}

    /**
     * 用于Condition4Line的处理
     * */
    public void dealCondition4Line(ConditionCollection conditionCollection, DataPoint dataPoint, Color[] colorList){
        // A new marker is made from the condition's type string, so an unknown type falls back to
        // DiamondFilledMarker.
        Marker marker = MarkerFactory.createMarker(((AttrMarkerType)conditionCollection.getDataSeriesCondition(AttrMarkerType.class, dataPoint, null)).getMarkerType());
        this.setMarker(marker);
        // The series colour, which may come from colorList, becomes a solid ColorBackground fill
        // on the new marker.
        marker.setBackground(
                ColorBackground.getInstance(
                        ((AttrColor)conditionCollection.getDataSeriesCondition(AttrColor.class, dataPoint, colorList)).getSeriesColor()
                )
        );
        this.setAlpha(((AttrAlpha)conditionCollection.getDataSeriesCondition(AttrAlpha.class, dataPoint, null)).getAlpha());
    }

	public boolean equals(Object o) {
		return o instanceof MarkerGlyph
				&& ((MarkerGlyph) o).getAlpha() == this.getAlpha()
				&& ((MarkerGlyph) o).width == width
				&& ((MarkerGlyph) o).height == height
				&& ((MarkerGlyph) o).x == x 
				&& ((MarkerGlyph) o).y == y
				&& ComparatorUtils.equals(((MarkerGlyph) o).getMarker(), this
						.getMarker());
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("alpha", this.alpha);
		return jo;
	}
}
