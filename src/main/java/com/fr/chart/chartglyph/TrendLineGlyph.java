/*
 * Fits an equation, chosen by the trend line's type, to the pixel positions xs and ys and samples
 * it into a path drawn with the trend line's own line style. The arrays are kept as passed, not
 * copied. getShape and draw each build the path again, so the equation is refitted on every call.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.TrendLine;
import com.fr.chart.chartattr.Equation;
import com.fr.chart.chartattr.ExpEquation;
import com.fr.chart.chartattr.LinearEquation;
import com.fr.chart.chartattr.LogEquation;
import com.fr.chart.chartattr.MoveAverageEquation;
import com.fr.chart.chartattr.PolynomialEquation;
import com.fr.chart.chartattr.PowerEquation;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 系列的一条趋势线: 用数据点在绘图区中的位置拟合出曲线, 向前后延伸预测的个数后画出.
 */
public class TrendLineGlyph extends SpecialGlyph {
	private static final long serialVersionUID = -3017460203011306532L;

	/**
	 * 50 segments means 51 sample x positions between start and end.
	 */
	private static final int SEGMENTS = 50;

	private ConditionTrendLine trendLine;
	private double[] xs;
	private double[] ys;

	public TrendLineGlyph(ConditionTrendLine trendLine, double[] xs, double[] ys) {
		this.trendLine = trendLine;
		this.xs = xs;
		this.ys = ys;
	}

	public ConditionTrendLine getTrendLine() {
		return trendLine;
	}

	/**
	 * 按趋势线的类型拟合
	 */
	private Equation createEquation() {
		// Any type not listed falls back to a linear fit.
		switch (trendLine.getLine().getEquation()) {
			case TrendLine.POLYNOMIAL:
				return new PolynomialEquation(xs, ys);
			case TrendLine.LOG:
				return new LogEquation(xs, ys);
			case TrendLine.EXP:
				return new ExpEquation(xs, ys);
			case TrendLine.POWER:
				return new PowerEquation(xs, ys);
			case TrendLine.MOVE_AVERAGE:
				return new MoveAverageEquation(xs, ys);
			default:
				return new LinearEquation(xs, ys);
		}
	}

	/**
	 * 趋势线的路径: 从第一个点前backward个间隔到最后一个点后forward个间隔
	 */
	public GeneralPath createPath() {
		GeneralPath path = new GeneralPath();
		// Fewer than two points, or a missing line, give an empty path; this also keeps step below
		// from dividing by zero.
		if (xs == null || ys == null || xs.length < 2 || trendLine == null || trendLine.getLine() == null) {
			return path;
		}
		double min = xs[0];
		double max = xs[0];
		for (int i = 1; i < xs.length; i++) {
			min = Math.min(min, xs[i]);
			max = Math.max(max, xs[i]);
		}
		Equation equation = createEquation();
		// A moving average builds its own shape from the raw points over a zero-height rectangle
		// spanning min to max, so backward and forward are not applied.
		if (equation instanceof MoveAverageEquation) {
			return ((MoveAverageEquation) equation).createShape(new Rectangle2D.Double(min, 0, max - min, 0), xs, ys);
		}
		// step is the mean spacing of the x range. Example: xs spread from 100 to 400 over 4
		// points give step 100; backward 1 and forward 2 give start 0 and end 600.
		double step = (max - min) / (xs.length - 1);
		double start = min - trendLine.getBackward() * step;
		double end = max + trendLine.getForward() * step;
		boolean moved = false;
		for (int i = 0; i <= SEGMENTS; i++) {
			double x = start + (end - start) * i / SEGMENTS;
			double y = equation.execute(x);
			// Samples where the equation is undefined are dropped. The next valid sample continues
			// the line from the last valid one, so the gap is bridged rather than broken.
			if (Double.isNaN(y) || Double.isInfinite(y)) {
				continue;
			}
			if (!moved) {
				path.moveTo((float) x, (float) y);
				moved = true;
			} else {
				path.lineTo((float) x, (float) y);
			}
		}
		return path;
	}

	public Shape getShape() {
		return createPath();
	}

	/**
	 * 按趋势线的线样式画出
	 */
	public void draw(Graphics g, int seriesIndex) {
		if (trendLine == null || trendLine.getLine() == null) {
			return;
		}
		// The path is wrapped in a FoldLine so the trend line's line style is applied the same way
		// as for other lines.
		FoldLine line = new FoldLine(createPath());
		line.setLineStyleInfo(trendLine.getLine().getLineStyleInfo());
		line.draw(g, seriesIndex);
	}

	public boolean equals(Object obj) {
		// Only the trend line settings are compared; the fitted points do not affect equality.
		return obj instanceof TrendLineGlyph && ComparatorUtils.equals(((TrendLineGlyph) obj).trendLine, trendLine);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (trendLine != null) {
			jo.put("trendLine", trendLine.toJSONObject());
		}
		return jo;
	}
}
