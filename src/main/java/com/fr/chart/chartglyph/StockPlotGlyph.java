/*
 * Lays out and draws a candlestick stock plot from series 0, where each non-null data point holds
 * volume, open, high, low and close values. layoutAxisGlyph and doLayout size the axes and align a
 * data sheet with the x axis. layoutDataSeriesGlyph then maps each point through the x axis, the
 * price y axis and the second axis into a high-low line, a candle body or close tick, and a volume
 * bar, all stored on the point, and passes the close positions to trend line fitting. When an
 * error image is set, series layout is skipped and draw centers that image in the plot bounds. The
 * up, down and high-low styles from the setters are used during layout and exported by
 * toJSONObject.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 股票图图面元素(包含其他图元子类)
 */
public class StockPlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = 3316033411141629460L;

	/**
	 * 股票图的错误提示图片
	 */
	private Image errorImage;

	/**
	 * 股票图的错误提示信息
	 */
	private String errorToopTip;

	/**
	 * highLowLineColor and highLowLineStyle are applied only in the branches where open is NaN;
	 * when open exists, dealUpDown colors the high-low line with the up or down bar color instead.
	 */
	private int highLowLineStyle = 1;
	private Color highLowLineColor = Color.gray;
	private int upBarBorderLineStyle = 1;
	/**
	 * Up-bar settings are used by dealUpDown when close is drawn higher than open, which means a
	 * smaller screen y; the down-bar settings cover every other case, including open equal to
	 * close.
	 */
	private Color upBarBorderLineBackground = Color.red;
	private Color upBarBackground = Color.red;

	private int downBarBorderLineStyle = 1;
	private Color downBarBorderLineBackground = Color.green;
	private Color downBarBackground = Color.green;

	public void setErrorImage(Image errorImage) {
		this.errorImage = errorImage;
	}

	public Image getErrorImage() {
		return errorImage;
	}

	public void setErrorToopTip(String errorToopTip) {
		this.errorToopTip = errorToopTip;
	}

	public String getErrorToopTip() {
		return errorToopTip;
	}


	public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
		this.upBarBorderLineStyle = upBarBorderLineStyle;
	}

	public void setUpBarBorderLineBackground(Color upBarBorderLineBackground) {
		this.upBarBorderLineBackground = upBarBorderLineBackground;
	}

	public void setUpBarBackground(Color upBarBackground) {
		this.upBarBackground = upBarBackground;
	}

	public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
		this.downBarBorderLineStyle = downBarBorderLineStyle;
	}

	public void setDownBarBorderLineBackground(Color downBarBorderLineBackground) {
		this.downBarBorderLineBackground = downBarBorderLineBackground;
	}

	public void setDownBarBackground(Color downBarBackground) {
		this.downBarBackground = downBarBackground;
	}

	/**
	 * 布局坐标轴元素
	 *
	 * @param itemCount 绘图序列范围
	 */
	public void layoutAxisGlyph(int itemCount) {
		layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), itemCount);
	}


	/**
	 * 确定数据表的范围
	 *
	 * @param sheetGlyph 数据表图元
	 */
	public void doLayout(DataSheetGlyph sheetGlyph) {
		// beginX is the absolute left of the x axis: plot x 10 plus axis x 30 gives 40.
		sheetGlyph.setBeginX(getxAxisGlyph().getBounds().getX() + getBounds().getX());
		sheetGlyph.setUnitLength(getxAxisGlyph().getUnitLen());

		// 按x轴长度调整绘图区的宽度
		Rectangle2D rect = getBounds();
		// Resizes the plot so its right edge meets the end of the x axis. With beginX 40, axis
		// length 200 and plot x 10, the width becomes 230 and the right edge sits at 240.
		rect.setRect(rect.getX(), rect.getY(), sheetGlyph.getBeginX() + getxAxisGlyph().getAxisLength() - rect.getX(), rect.getHeight());
		setBounds(rect);

		sheetGlyph.setCrossValue(getxAxisGlyph().getCrossValue());
		sheetGlyph.setArrowValue(getxAxisGlyph().getArrowValue());
	}

	/**
	 * 生成数据表元素
	 *
	 * @param dataSheet 数据表
	 * @param legend    图例,若无,则为null
	 * @return 数据表图元
	 */
	public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheet, LegendItem[] legend) {
		return createSheetGlyphAndNotShowAxisGlyph(dataSheet, legend);
	}


	/**
	 * 布局数据序列元素
	 *
	 * @param itemCount 数据集个数
	 */
	public void layoutDataSeriesGlyph(int itemCount) {
		// With an error image present, no candle, volume or trend shapes are built in this pass.
		if (getErrorImage() != null) {
			return;//如果数据有问题,则不再进行图面布置.
		}

		// Volume bars run from the volume value down to this cross position on the second axis. It
		// stays 0 when there is no second axis.
		double crossValueInSecondYAxis = 0;
		if (getSecondAxisGlyph() != null) {
			crossValueInSecondYAxis = getSecondAxisGlyph().getCrossValueInPlot();
		}

		double unitLen = getxAxisGlyph().getUnitLen();
		// Body width is unitLen minus its truncated half, at least 1. unitLen 10 gives 5, and 7.6
		// gives 7.6 - 3 = 4.6, so volumeWidth becomes 4. unitLen 1 gives 1.
		double lineWidth = Math.max(unitLen - (int) (unitLen / 2), 1);
		double volumeWidth = (int) lineWidth;

		// First pass counts the non-null points so xs and ys hold exactly the points that get
		// shapes, with no unused slots passed to the trend fit.
		DataSeries ds0 = getSeries(0);
		int count = 0;
		for (int i = 0; i < ds0.getDataPointCount(); i++) {
			if (!ds0.getDataPoint(i).isValueIsNull()) {
				count++;
			}
		}

		double[] xs = new double[count];
		double[] ys = new double[count];
		int num = 0;

		double x;
		for (int i = 0, count0 = ds0.getDataPointCount(); i < count0; i++) {
			DataPoint4Stock dp = (DataPoint4Stock) ds0.getDataPoint(i);
			if (dp.isValueIsNull()) {
				continue;//当前的点为null时，则跳过
			}
			double values[] = dp.getStockValues();
			double volume = values[0];//股票图的第一个Value为Volume
			double open = values[1];
			double high = values[2];
			double low = values[3];
			double close = values[4];

			// Uses the original index i at the category center, i + 0.5. Skipped null points
			// therefore leave their slot empty instead of shifting later points left.
			x = (float) getxAxisGlyph().getPoint2D((double) i + 0.5).getX();
			// Clamped into 0..plot height so out-of-range prices draw at the plot edge.
			double highY = getValueInBounds((float) getyAxisGlyph().getPoint2D(high).getY());
			double lowY = getValueInBounds((float) getyAxisGlyph().getPoint2D(low).getY());

			double openY = getValueInBounds((float) getyAxisGlyph().getPoint2D(open).getY());
			double closeY = getValueInBounds((float) getyAxisGlyph().getPoint2D(close).getY());
			//创建高低线
			FoldLine highLowLine = new FoldLine();
			GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			gp.moveTo((float) x, (float) highY);
			gp.lineTo((float) x, (float) lowY);
			highLowLine.setGeneralPath(gp);
			dp.setHighLowLine(highLowLine);

			ShapeGlyph candleShapeGlyph = new ShapeGlyph();
			dp.setDrawImpl(candleShapeGlyph);

			// Neither volume nor open: only a 1-unit-high close tick spanning x - lineWidth to x,
			// colored by the conditions and the high-low settings.
			if (Double.isNaN(volume) && Double.isNaN(open)) {
				//当前dp没有Volume与open
				candleShapeGlyph.setShape(new Rectangle2D.Double(x - lineWidth, closeY, lineWidth, 1));
				candleShapeGlyph.dealCondition(getConditionCollection(), dp, createColors4Series());
				highLowLine.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
				highLowLine.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
			} else if (Double.isNaN(volume)) {
				//当前dp没有Volume
				dealUpDown(openY, closeY, x, highLowLine, candleShapeGlyph, lineWidth, null);
			} else if (Double.isNaN(open)) {
				//当前dp没有open
				double volumeY = getSecondAxisGlyph().getPoint2D(volume).getY();
				double volumeHeight = getSecondAxisGlyph().getPoint2D(crossValueInSecondYAxis).getY() - volumeY;

				ShapeGlyph volumeGlyph = new ShapeGlyph();
				// Bar is centered on x using the integer volumeWidth.
				volumeGlyph.setShape(new Rectangle2D.Double(x - volumeWidth / 2, volumeY, volumeWidth, volumeHeight));
				dp.setVolumeGlyph(volumeGlyph);

				volumeGlyph.dealCondition(getConditionCollection(), dp, createColors4Series());
				// Open is missing, so no body is drawn; only the close tick is, as in the first
				// branch.
				candleShapeGlyph.setShape(new Rectangle2D.Double(x - lineWidth, closeY, lineWidth, 1));
				candleShapeGlyph.dealCondition(getConditionCollection(), dp, createColors4Series());
				highLowLine.getLineStyleInfo().getAttrLineColor().setSeriesColor(highLowLineColor);
				highLowLine.getLineStyleInfo().getAttrLineStyle().setLineStyle(highLowLineStyle);
			} else {
				//正常情况,Volume与open都有.
				double volumeY = getSecondAxisGlyph().getPoint2D(volume).getY();
				double volumeHeight = getSecondAxisGlyph().getPoint2D(crossValueInSecondYAxis).getY() - volumeY;
				ShapeGlyph volumeGlyph = new ShapeGlyph();
				volumeGlyph.setShape(new Rectangle2D.Double(x - volumeWidth / 2, volumeY, volumeWidth, volumeHeight));
				dp.setVolumeGlyph(volumeGlyph);

				volumeGlyph.dealCondition(getConditionCollection(), dp, createColors4Series());
				//正常情况如此处理.
				dealUpDown(openY, closeY, x, highLowLine, candleShapeGlyph, lineWidth, volumeGlyph);
			}

			// Only the close positions of drawn points feed the trend line; num ends equal to
			// count.
			xs[num] = x;
			ys[num] = closeY;
			num++;
		}

		trendLineFitting(xs, ys, 0);
	}

	@Override
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D itemSize, Rectangle2D everySize, int everyPosition) {

		double everyW = everySize.getWidth();
		double everyH = everySize.getHeight();

		double itemW = itemSize.getWidth();
		double itemH = itemSize.getHeight();

		double everyX = everySize.getX();
		double everyY = everySize.getY();

		// Centers the label in everySize and moves it 3 units left. everyW 50 with itemW 20 gives
		// x = everyX + 12.
		return new Rectangle2D.Double(everyX + (everyW - itemW) / 2 - 3, everyY + (everyH - itemH) / 2, itemW, itemH);
	}


	/**
	 * Clamps a y coordinate to 0..plot height. Since NaN fails both comparisons, it passes through
	 * unchanged.
	 */
	private float getValueInBounds(float value) {
		if (value < 0) {
			value = 0;
		}
		if (value > getBounds().getHeight()) {
			value = (float) getBounds().getHeight();
		}
		return value;
	}

	private void dealUpDown(double beginY, double endY, double x, FoldLine line, ShapeGlyph glyph, double width, ShapeGlyph volumeGlyph) {
		// beginY is openY and endY is closeY in screen coordinates. openY 120 with closeY 80 means
		// price rose: the body is y 80, height 40, in up colors. openY 80 with closeY 120 draws
		// the same box in down colors.
		if (beginY > endY) { //上涨
			//矩形
			Rectangle2D.Double rect = new Rectangle2D.Double(x - width / 2, endY, width, beginY - endY);
			glyph.setBackground(ColorBackground.getInstance(upBarBackground));
			glyph.setBorderColor(upBarBorderLineBackground);
			glyph.setBorderStyle(upBarBorderLineStyle);
			glyph.setShape(rect);
			//设置条件属性颜色
			line.getLineStyleInfo().getAttrLineColor().setSeriesColor(upBarBackground);
			if (volumeGlyph != null) {
				volumeGlyph.setBackground(ColorBackground.getInstance(upBarBackground));
			}
		} else {
			//矩形
			Rectangle2D.Double rect = new Rectangle2D.Double(x - width / 2, beginY, width, endY - beginY);

			glyph.setBackground(ColorBackground.getInstance(downBarBackground));
			glyph.setBorderColor(downBarBorderLineBackground);
			glyph.setBorderStyle(downBarBorderLineStyle);
			glyph.setShape(rect);
			//设置条件属性颜色
			line.getLineStyleInfo().getAttrLineColor().setSeriesColor(downBarBackground);
			if (volumeGlyph != null) {
				volumeGlyph.setBackground(ColorBackground.getInstance(downBarBackground));
			}
		}
	}

	public void draw(Graphics g, int imageWidth) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(getBounds().getX(), getBounds().getY());
		if (errorImage != null) {
			// Offsets that center the error image inside the plot bounds, in coordinates relative
			// to the bounds origin after the translate above.
			int imageWidthWidth = (int) (getBounds().getWidth() - errorImage.getWidth(null)) / 2;
			int imageWidthHeight = (int) (getBounds().getHeight() - errorImage.getHeight(null)) / 2;
			g2d.drawImage(errorImage, imageWidthWidth, imageWidthHeight, null);
		}
		// Restores the original transform so the superclass draw receives the graphics unchanged.
		g2d.translate(-getBounds().getX(), -getBounds().getY());
		super.draw(g2d, imageWidth);
	}


	public boolean equals(Object obj) {
		if (!(obj instanceof StockPlotGlyph)) {
			return false;
		}
		return super.equals(obj);
	}

	public Object clone() throws CloneNotSupportedException {
		return (StockPlotGlyph) super.clone();
	}


	public JSONObject toJSONObject() throws JSONException {
		JSONObject plotGlyph = super.toJSONObject();

		// The error image is written into the same JSON object through ChartBaseUtils.image2JS.
		if (errorImage != null) {
			ChartBaseUtils.image2JS(plotGlyph, errorImage);
		}
		plotGlyph.put("errorToopTip", errorToopTip);
		plotGlyph.put("upBarBorderLineStyle", upBarBorderLineStyle);

		// Each color is written as a CSS color string, and only when it is non-null.
		if (upBarBorderLineBackground != null) {

			plotGlyph.put("upBarBorderLineBackground", StableUtils.javaColorToCSSColor(upBarBorderLineBackground));
		}
		if (upBarBackground != null) {

			plotGlyph.put("upBarBackground", StableUtils.javaColorToCSSColor(upBarBackground));
		}
		plotGlyph.put("downBarBorderLineStyle", downBarBorderLineStyle);
		if (downBarBorderLineBackground != null) {

			plotGlyph.put("downBarBorderLineBackground", StableUtils.javaColorToCSSColor(downBarBorderLineBackground));
		}
		if (downBarBackground != null) {

			plotGlyph.put("downBarBackground", StableUtils.javaColorToCSSColor(downBarBackground));
		}
		plotGlyph.put("highLowLineStyle", highLowLineStyle);
		if (highLowLineColor != null) {

			plotGlyph.put("highLowLineColor", StableUtils.javaColorToCSSColor(highLowLineColor));
		}

		return plotGlyph;
	}

	public static final String XML_TAG = "StockPlotGlyph";

	@Override
	public String getPlotGlyphType() {
		return XML_TAG;
	}
}
