/*
 * Draws a data table under a chart: a header row of category names, then one row per series that
 * starts with the series label (a cloned legend item, or the series name) followed by one cell per
 * category showing that point's value. Series are taken by reference from a PlotGlyph when the
 * table is built. Column layout (beginX, unitLength, crossValue, arrowValue) arrives through
 * setters, and doLayout hands this glyph to the plot's doLayout. getPrefferedSize measures the
 * label column and stores the row text height in the height field that every drawing step reads.
 * draw reshapes the bounds twice to paint two backgrounds, then leaves them widened over the label
 * column.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSheetGlyph extends RectangleGlyph {

	private static final long serialVersionUID = -6888178799836147561L;
	
	//文本距离边界的Gap 
	private static final double PADDING_GAP = 4;

	/**
	 * Filled by initSeriesList, which only appends, so each setDataWithoutLegendItems call adds
	 * the plot's series after any already held.
	 */
	private List seriesList = new ArrayList();
	
	// 每个序列的图例项 
	// 一一对应
	private LegendItem[] items;
	
	private FRFont font = null;

    //第一个刻度线开始的位置
    private double beginX;

    /**
     * Pixel width of one category column; value cells and vertical grid lines are spaced by it.
     */
    private double unitLength;
	
	/**
	 * Tallest label text height, rewritten by every getPrefferedSize call; each table row is this
	 * plus twice PADDING_GAP.
	 */
	private double height;
	
	//交叉值（第一个画轴线的坐标）
	private double crossValue;
	
	//箭头值（最后一个画轴线的坐标）
	private double arrowValue;

	public DataSheetGlyph() {
	}

	/**
	 * 可以生成不带图例项的数据表格
	 * 
	 * @param plotGlyph
	 *            无须draw的plot
	 */
	public DataSheetGlyph(PlotGlyph plotGlyph) {
		this(plotGlyph, null);
	}

	/**
	 * 可以生成带图例项的数据表格
	 * 
	 * @param plotGlyph
	 * @param items
	 */
	public DataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] items) {
		setDataWithLegendItems(plotGlyph, items);
	}

	public int getSeriesSize() {
		return seriesList == null ? 0 : seriesList.size();
	}
	
	private DataSeries getSeries(int index) {
		// Out-of-range indexes, including any index on an empty table, give null rather than an
		// exception.
		if (index <= -1 || index >= getSeriesSize()) {
			return null;
		}
		
		return (DataSeries) this.seriesList.get(index);
	}

	public int getCategoryCount() {
		// The category count is read from the first series only, and the drawing loops index every
		// series up to it.
		return (getSeries(0) == null) ? 0 : getSeries(0).getDataPointCount();	
	}

	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}
	
	public void setFont(FRFont font) {
		this.font = font;
	}
	
	/**
	 * 图表块的字体
	 */
	public FRFont getFont() {
		// An unset font falls back to the library's default instance, while equals and
		// toJSONObject still see the null field.
		return this.font == null ? FRFont.getInstance() : this.font;
	}

	/**
	 * 第一个刻度线开始位置的get set方法
	 */
    public double getBeginX() {
        return beginX;
    }

    public void setBeginX(double beginX) {
        this.beginX = beginX;
    }

	/**
	 * 每行文本的高度
	 */
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

    public void setCrossValue(double crossValue) {
        this.crossValue = crossValue;
    }

    public void setArrowValue(double arrowValue) {
        this.arrowValue = arrowValue;
    }

    public void setUnitLength(double unitLength) {
        this.unitLength = unitLength;
    }

    /**
     * Width is the widest series label plus padding; height is one padded row per series plus one
     * for the category header. Example: three series whose largest label is 50 by 12 give 58 by
     * (12 + 8) * 4 = 80.
     */
    public Dimension2D getPrefferedSize(int resolution) {
		if (getSeriesSize() < 1) {
			return new Dimension();
		}

		// Starting from the smallest positive double lets the first measured size win the
		// comparisons below.
		double width = Double.MIN_VALUE;
		height = Double.MIN_VALUE;
		Dimension2D dimension2D = null;
		for (int i = 0; i < getSeriesSize(); i++) {
			dimension2D = null;
			// Legend items are used only when their count equals the series count; otherwise the
			// plain series name is measured.
			if (items != null && getSeriesSize() == items.length) {
				dimension2D = items[i].prefferedSize(getFont(), resolution);
			} else {
                dimension2D = GlyphUtils.calculateTextDimensionWithNoRotation(getSeries(i).getSeriesName(), new TextAttr(getFont()), resolution);
			}
			if (dimension2D.getWidth() > width) {
				width = dimension2D.getWidth();
			}
			if (dimension2D.getHeight() > height) {
				height = dimension2D.getHeight();
			}
		}
		return new DoubleDimension2D(width + 2 * PADDING_GAP, (height + 2 * PADDING_GAP) * (getSeriesSize() + 1));
	}

	private void setDataWithLegendItems(PlotGlyph plotGlyph, LegendItem[] items) {
		initSeriesList(plotGlyph);
		
		if (items != null) {
			try {
				// Items are cloned so later changes to the caller's array do not reach this table;
				// if a clone fails, the error is logged and the remaining slots stay null.
				this.items = new LegendItem[items.length];
				for(int i = 0; i < items.length; i++) {
					this.items[i] = (LegendItem) items[i].clone();
				}
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
	
		}
	}

	public void setDataWithoutLegendItems(PlotGlyph plotGlyph) {
		initSeriesList(plotGlyph);
	}

	private void initSeriesList(PlotGlyph plotGlyph) {
		// A null plot leaves the list unchanged.
		if (plotGlyph != null) {
			int seriesSize = plotGlyph.getSeriesSize();
			for (int i = 0; i < seriesSize; i++) {
				this.seriesList.add(plotGlyph.getSeries(i));
			}
		}
	}

	public void doLayout(PlotGlyph plotGlyph) {
		plotGlyph.doLayout(this);
	}

	/**
	 * Nothing is drawn without series. The steps run in this order because each helper reads the
	 * bounds the previous one left.
	 */
	public void draw(Graphics g, int resolution) {
		if (getSeriesSize() < 1) {
			return;
		}
		Color oldColor = g.getColor();

        // Computed first because it calls getPrefferedSize, which refreshes height for every later
        // step.
        Rectangle2D tickRectangle = resetOriginalBounds(resolution);

        // Paints a background over the data columns only, spanning the full height including the
        // header row.
        drawBoundsNearLeft(g, resolution);
        // Paints a second background over the label column and data columns below the header row.
        drawBoundsNearTop(g, tickRectangle, resolution);

        // From here on the bounds cover the whole table, and draw leaves them that way.
        renewBounds(tickRectangle);

        drawBounsdLine(g);

        drawHorizontalLineAndSeriese(g, resolution);

        drawLabel4Category(g, resolution);

        drawLabel4DataPoint(g, resolution);

		g.setColor(oldColor);
	}

    /**
     * 计算包含系列名列在内的整个表格的bounds
     * @param resolution    分辨率
     * @return  新的bounds
     */
    private Rectangle2D resetOriginalBounds(int resolution) {
        Rectangle2D tickRectangle = (Rectangle2D) getBounds().clone();
        // The table extends left of beginX by the label column width; for example beginX 100 and
        // preferred width 58 give x 42 and width 58 plus unitLength times the category count.
        double x = beginX - getPrefferedSize(resolution).getWidth();
        double width = getPrefferedSize(resolution).getWidth() + unitLength * getCategoryCount();
        tickRectangle.setRect(x, tickRectangle.getY(), width, tickRectangle.getHeight());
        return tickRectangle;
    }

    private void drawBoundsNearLeft(Graphics g, int resolution) {
        Rectangle2D bounds = getBounds();
        bounds.setRect(beginX, bounds.getY(), unitLength * getCategoryCount(), bounds.getHeight());
        setBounds(bounds);
        super.draw(g, resolution);
    }

    private void drawBoundsNearTop(Graphics g, Rectangle2D tickRectangle, int resolution) {
        Rectangle2D bounds = getBounds();
        // Shifted down by one padded row; with height 12, y moves by 20 and the rect shrinks by
        // 20.
        bounds.setRect(tickRectangle.getX(), bounds.getY() + PADDING_GAP * 2 + height, tickRectangle.getWidth(), bounds.getHeight() - height - PADDING_GAP * 2);
        setBounds(bounds);
        super.draw(g, resolution);
    }

    private void renewBounds(Rectangle2D tickRectangle) {
        Rectangle2D bounds = getBounds();
        bounds.setRect(tickRectangle);
        setBounds(bounds);
    }

    private void drawBounsdLine(Graphics g) {
        g.setColor(getBorderColor());
        double x = beginX;
        Rectangle2D bounds = getBounds();
        // Vertical lines start at beginX, the first data column edge, and step one column at a
        // time to the right edge, so none is drawn inside the label column.
        while (x <= bounds.getX() + bounds.getWidth()) {
            GraphHelper.draw(g, new Line2D.Double(x, bounds.getY(), x, bounds.getY()
                    + bounds.getHeight()), 1);
            x += unitLength;
        }
    }

    private void drawHorizontalLineAndSeriese(Graphics g, int resolution) {
		Rectangle2D bounds = getBounds();		
		String name;

		Dimension2D dimension2D;
		DataSeries series;

		for (int i = 0; i < getSeriesSize(); i++) {
            // The line for series i sits at the top of its row, (i + 1) padded rows down, since
            // the header takes the first row.
            GraphHelper.draw(g, new Line2D.Double(bounds.getX(), bounds.getY()
						+ (height + PADDING_GAP * 2) * (i + 1), bounds.getX()
						+ bounds.getWidth(), bounds.getY()
						+ (height + PADDING_GAP * 2) * (i + 1)), 1);
			if (items != null && getSeriesSize() == items.length) {
				dimension2D = items[i].prefferedSize(getFont(), resolution);
				// The legend item is placed PADDING_GAP in from the left edge and from the top of
				// its row, at its own preferred size.
				items[i].setBounds(new Rectangle2D.Double(bounds.getX() + PADDING_GAP, bounds.getY() + (height + PADDING_GAP * 2) * (i + 1) + PADDING_GAP, dimension2D.getWidth(), dimension2D.getHeight()));

				items[i].draw(g, getFont(), resolution);
			} else {
				series = getSeries(i);
				name = series.getSeriesName();

				dimension2D = GlyphUtils.calculateTextDimensionWithNoRotation(name, new TextAttr(getFont()), resolution);

                GlyphUtils.drawLabelWithNoRotation(g, name, new TextAttr(getFont()), new Rectangle2D.Double(bounds.getX() + PADDING_GAP, bounds.getY()
                        + (height + PADDING_GAP * 2) * (i + 1) + PADDING_GAP, dimension2D.getWidth(), dimension2D.getHeight()), resolution);
			}
		}
	}
	
	private void drawLabel4Category(Graphics g, int resolution) {

		Rectangle2D bounds = getBounds();		
		String name;

		Dimension2D dimension2D;
		DataSeries series;
        int offset;
		// Only categories below arrowValue are labelled; category i goes to column i - crossValue,
		// truncated toward zero, so with crossValue 2 category 2 lands in the first column at
		// beginX, and a gap such as -0.5 also truncates to column 0.
		for (int i = 0; i < getCategoryCount() && i < arrowValue; i++) {

			//绘制数据表的列标题
            offset = (int)(i - crossValue);
            //offset在 crossValue与arrowValue之间时 绘制
            if (offset >= 0){
                series = getSeries(0);
                name = series.getDataPoint(i).getCategoryName();

                dimension2D = GlyphUtils.calculateTextDimensionWithNoRotation(name, new TextAttr(getFont()), resolution);

                // Centred within its column and within the header text height, not the padded row.
                GlyphUtils.drawLabelWithNoRotation(g, name, new TextAttr(getFont()), new Rectangle2D.Double(beginX + offset * unitLength + (unitLength - dimension2D.getWidth()) / 2, bounds.getY()
                        + (height - dimension2D.getHeight()) / 2, dimension2D.getWidth(), dimension2D.getHeight()), resolution);
            }
		}
	}

    private void drawLabel4DataPoint(Graphics g, int resolution) {

        Rectangle2D bounds = getBounds();
        double[] stockValues;
        String name;

        Dimension2D dimension2D;
        DataSeries series;
        DataPoint d;
        int offset;
        for (int i = 0; i < getSeriesSize(); i++) {
            series = getSeries(i);
            for (int j = 0; j < getCategoryCount() && j < arrowValue; j++) {
                d = series.getDataPoint(j);
                offset = (int)(j - crossValue);
                // Points flagged as null, and points left of crossValue, leave their cell empty.
                if (offset >= 0 && !d.isValueIsNull()) {
                    String label;
                    if (d instanceof DataPoint4Stock) {
                        stockValues = ((DataPoint4Stock) d).getStockValues();
                        // Stock points show the element at index 4 of their value array instead of
                        // getValue.
                        label = String.valueOf(stockValues[4]);
                    } else {
                        label = String.valueOf(d.getValue());
                    }
                    dimension2D = GlyphUtils.calculateTextDimensionWithNoRotation(label, new TextAttr(getFont()), resolution);
                    // Placed in series row i with the same top inset as its label, centred in its
                    // column.
                    GlyphUtils.drawLabelWithNoRotation(g, label, new TextAttr(getFont()), new Rectangle2D.Double(beginX + offset * unitLength
                            + (unitLength - dimension2D.getWidth()) / 2, bounds.getY() + (height + PADDING_GAP * 2) * (i + 1) + PADDING_GAP, dimension2D.getWidth(), dimension2D.getHeight()), resolution);
                }
            }
        }
	}

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		// Only items gets a fresh array of cloned entries here; every other field is whatever
		// super.clone leaves.
		DataSheetGlyph box = (DataSheetGlyph)super.clone();
		
		if (items != null) {
			box.items = new LegendItem[items.length];
			for(int i = 0; i < items.length; i++) {
				box.items[i] = (LegendItem) items[i].clone();
			}
		}
		return box;
	}
	
	/**
	 * 判断两数据表块相同
	 */
    public boolean equals(Object obj) {
    	if(!(obj instanceof DataSheetGlyph)) {
    		return false;
    	}
    	
		// Layout fields (beginX, unitLength, height, crossValue, arrowValue) take no part in the
		// comparison.
		return super.equals(obj)
	        && ComparatorUtils.equals(((DataSheetGlyph) obj).seriesList, seriesList)
	        && ComparatorUtils.equals(((DataSheetGlyph) obj).items, items)
	        && ComparatorUtils.equals(((DataSheetGlyph) obj).font, font);
	}
    
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	// Items are written only when present and non-empty, the font only when set explicitly;
    	// series and layout fields are not written.
    	if(items != null && items.length > 0) {
	    	JSONArray la = new JSONArray();
	    	for(int i = 0; i < items.length; i++) {
	    		la.put(items[i].toJSONObject());
	    	}
	    	jo.put("items", la);
    	}
    	
    	if(font != null) {
    		jo.put("font", font.toJSONObject());
    	}
    	
    	return jo;
    }

}
