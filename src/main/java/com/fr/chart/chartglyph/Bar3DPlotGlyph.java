/*
 * Lays out and paints a bar plot as 3D cubes. layoutAxisGlyph adjusts the plot bounds for depth
 * and projection around the axis layout. layoutDataSeriesGlyph then fixes the depth once and
 * builds a Cubic for each non-null data point. Each Cubic is made from the 2D bar rectangle
 * computed in BarPlotGlyph plus a depth slot for its series, and the point's label is placed
 * beside the cube's front face. draw paints in plot-local coordinates, uses a series-ordered or
 * category-ordered pass depending on stacking, and paints every label after all bars. Every cube
 * gets the same Projection instance, and clone gives the copy its own.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 柱状图PlotGlyph
 *
 */
public class Bar3DPlotGlyph extends BarPlotGlyph implements Plot3DGlyph {
    private static final long serialVersionUID = -8494817723580336519L;

    /**
     * Gap between series along the depth axis, as a fraction of one series' depth slot;
     * dealWithDataPoint uses it to split deep into slots.
     */
    private double seriesIntervalPercent = 0;     //系列间距
    /**
     * -1 means not yet known, and reinitDeep then derives it from the projection and deepBase; any
     * other value is used exactly as set.
     */
    private int deep = -1;                       //横坐标方向的长度
    /**
     * Passed to Projection.projecteeDeep, and only while deep is still -1.
     */
    private int deepBase = -1;                    //横坐标方向长度的基数
    /**
     * When true, every cube gets z 0 and depth 100 whatever its series, and unstacked drawing goes
     * category by category.
     */
    private boolean horizontalDrawBar = false;   //水平三维柱状图是否从底部开始绘制三维柱图
    private Projection projection = new Projection();

    public Bar3DPlotGlyph() {
        super();
    }
    //系列间距
    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }
    //是不是得强制把W H初始化一下？
    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeep() {
        return this.deep;
    }

    public void set3DDeepBase(int deepBase) {
        this.deepBase = deepBase;
    }

    public int getDeepBase() {
        return this.deepBase;
    }

    public void setHorizontalDrawBar(boolean isBottom) {
        this.horizontalDrawBar = isBottom;
    }

    public boolean isHorizontalDrawBar() {
        return this.horizontalDrawBar;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }


    /**
     * Left empty, so calling resetClip on this glyph leaves the graphics clip unchanged.
     */
    protected void resetClip(Graphics2D g2d) {
    }
    /**
     * 设定坐标轴和网格线，此处需要根据plot的dListBounds变化，即还不能准确的生成
     * 必须在layoutAxisGlyph之前就进行此处理
     */
    public void layoutAxisGlyph(int chartType){
        resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();
        super.layoutAxisGlyph(chartType);
        // Runs after super, so it is given the bounds as they stand once the axis layout has
        // finished.
        resetAxisGlyphCubicWithPlotBounds(getBounds());
    }

    public void layoutDataSeriesGlyph(int chartType) {
        // One path object is handed to the label placement of every point in this pass.
        GeneralPath glyphShape = new GeneralPath();
        // The depth must be known before any point's z slot is computed below.
        reinitDeep();
        int seriesN = getSeriesSize();
        for(int j = 0; j < seriesN; j++) {
            DataSeries ds = getSeries(j);
            int ptN = ds.getDataPointCount();
            for(int i = 0; i < ptN; i++) {
                DataPoint point = ds.getDataPoint(i);
                // Points with a null value get no Cubic and no label.
                if (point.isValueIsNull()) {
                    continue;
                }
                dealWithDataPoint(ds, point, glyphShape, j, i, chartType);
            }
        }
    }

    /**
     * Computes deep only while it is -1, so later layouts reuse the stored value until setDeep(-1)
     * is called.
     */
    private void reinitDeep() {
        if (this.deep != -1) {
            return;
        }
        this.deep = this.getProjection().projecteeDeep(getDeepBase()); // 应该用自己的projection。。。
    }

    /**
     * Attaches a Cubic to the point as its draw implementation, sized from the 2D bar rectangle
     * and a depth slot. setCubic must run before dealDataPointLabel, because that method reads the
     * cube's front shape.
     */
    private void dealWithDataPoint(DataSeries ds, DataPoint point, GeneralPath glyphShape, int j, int i, int chartType) {
        Cubic cubic = new Cubic();
        cubic.setProjection(getProjection());
        cubic.dealCondition(getConditionCollection(), point, createColors4Series());
        point.setDrawImpl(cubic);
        BarDataWithAxisGlyph axisWithGlyph = new BarDataWithAxisGlyph(getxAxisGlyph(),
                getSeriesAxisGlyph(j), getSeriesSize(), j);
        Rectangle2D rect = getBarShape(ds, i, axisWithGlyph);

        double z = 0, deepinSeries;//系列z位置
        if (!isStacked()) {
            // Each series gets deep/((1+p)*n) of depth, and consecutive series sit (1+p) slots
            // apart. For example, deep 90, p 0.5 and two series give a slot of 30, with z -7.5 for
            // series 0 and z -52.5 for series 1.
            deepinSeries = deep / ((1 + this.seriesIntervalPercent) * getSeriesSize());
            z = -1 * this.seriesIntervalPercent * deepinSeries * (0.5 + j) - deepinSeries * j;
        } else {
            // Stacked series share one slot; deep 90 with p 0.5 gives a depth of 60 at z -15 for
            // every series.
            deepinSeries = deep / (1 + this.seriesIntervalPercent);
            z = -1 * this.seriesIntervalPercent * deepinSeries * 0.5;
        }
        // This overrides the z and depth chosen by both branches above.
        if (isHorizontalDrawBar()) {
            z = 0;
            deepinSeries = 100;
        }
        cubic.setCubic(rect.getX(), rect.getY(), z, rect.getWidth(), rect.getHeight(), deepinSeries);

        dealDataPointLabel(point, glyphShape, chartType);
    }

    /**
     * Places the label against the cube's front face. For horizontal bars it goes to the right and
     * is centered vertically; otherwise it goes above and is centered horizontally.
     * avoidCoverLabelBounds then adjusts the bounds against glyphShape, and points without a label
     * are skipped.
     */
    protected void dealDataPointLabel(DataPoint point, GeneralPath glyphShape, int chartType) {
        TextGlyph label = point.getDataLabel();
        if (label == null) {
            return;
        }
        Dimension2D d2d = label.preferredDimensionWithNoRotation(chartType);
        // Within this class the cast holds, because dealWithDataPoint sets a Cubic as the draw
        // implementation before calling here.
        Rectangle2D rect = ((Cubic)point.getDrawImpl()).getFrontShape().getBounds2D();
        if (isHorizontal) {
            label.setBounds(new Rectangle2D.Double(rect.getX() + rect.getWidth(),
                    rect.getY() + (rect.getHeight() - d2d.getHeight()) / 2.0, d2d.getWidth(), d2d.getHeight()));
        } else {
            label.setBounds(new Rectangle2D.Double(rect.getX() + (rect.getWidth() - d2d.getWidth()) / 2.0,
                    rect.getY() - d2d.getHeight(),
                    d2d.getWidth() + 4, d2d.getHeight()));
        }

        Rectangle2D wrapBounds = avoidCoverLabelBounds(glyphShape, label.getBounds());
        label.setBounds(wrapBounds);
    }

    /**
     * Translates to the plot's origin so that axes, cubes and labels draw in plot-local
     * coordinates, and undoes the translation at the end. The 3D info is painted first, so the
     * axes and bars are drawn over it.
     */
    public void draw(Graphics g, int chartType) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(getBounds().getX(), getBounds().getY());
        draw3DInfo(g, chartType);
        if (getxAxisGlyph() != null) {
            getxAxisGlyph().draw(g, chartType);
        }
        if (getyAxisGlyph() != null) {
            getyAxisGlyph().draw(g, chartType);
        }
        if (!isStacked()) {
            drawWhenUnStacked(g2d, chartType);
        } else {
            drawWhenStacked(g2d, chartType);
        }
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }
    
    private void drawWhenUnStacked(Graphics2D g2d, int chartType) {
    	// Category-major order: within each category the point of every series is drawn, starting
    	// with series 0.
    	if(isHorizontalDrawBar()){
            int cateCount = getCategoryCount();
            int seiresCount = getSeriesSize();
            for (int i = 0; i < cateCount; i++) {
                for (int j = 0; j < seiresCount; j++) {
                	if(this.getSeries(j) != null && this.getSeries(j).getDataPoint(i) != null) {
                		this.getSeries(j).getDataPoint(i).draw(g2d, chartType);
                	}
                }
            }
        }else{
            // Series are painted from last to first, so lower-index series end up on top wherever
            // they overlap.
            for (int j = this.getSeriesSize() - 1; j >= 0; j --) {
                DataSeries series = this.getSeries(j);
                if (series != null) {
                    series.draw(g2d, chartType);
                }
            }
        }
        
        // 由于上面两个循环，label的绘制容易被柱状图遮住，所以在这里加一个循环，以便所有柱状图绘制完后来绘制label
        for (int j = this.getSeriesSize() - 1; j >= 0; j --) {
            DataSeries series = this.getSeries(j);
            if (series != null) {
                series.drawLabel(g2d, chartType);
            }
        }
    }

    /**
     * For each category, collects the point of every series, moves the negative values toward the
     * front of the array and paints them in that order. All labels are then painted in series
     * order.
     */
    private void drawWhenStacked(Graphics2D g2d, int chartType) {
        int cateCount = getCategoryCount();
        int seiresCount = getSeriesSize();
        for (int i = 0; i < cateCount; i++) {
            DataPoint[]pointsInCategory = new DataPoint[seiresCount];
            for (int j = 0; j < seiresCount; j++) {
            	if(this.getSeries(j) != null) {
            		pointsInCategory[j] = this.getSeries(j).getDataPoint(i);
            	}
            }
            // 负值的数据点向前移动
            for (int j = 0; j < seiresCount; j++) {
                // Each pass swaps a negative point one step forward. For example, the values [5,
                // -3, 2, -1] end up as [-3, -1, 5, 2], so the negative segments are painted before
                // the positive ones.
                for (int k = seiresCount - 1; k > j; k--) {
                    if (pointsInCategory[k] != null && !pointsInCategory[k].isValueIsNull() && pointsInCategory[k].getValue() < 0) {
                        DataPoint temp = pointsInCategory[k];
                        pointsInCategory[k] = pointsInCategory[k - 1];
                        pointsInCategory[k - 1] = temp;
                    }
                }
            }
            for (int j = 0; j < seiresCount; j++) {
                if(pointsInCategory[j] != null) {
                    pointsInCategory[j].draw(g2d, chartType);
                }
            }

        }
        
        // 由于上面两个循环，label的绘制容易被柱状图遮住，所以在这里加一个循环，以便所有柱状图绘制完后来绘制label
        for (int j = 0; j < seiresCount; j++) {
            DataSeries series = this.getSeries(j);
            if (series != null) {
                series.drawLabel(g2d, chartType);
            }
        }
    }
    
    @Override
    public boolean equals(Object object) {        
        // Compares deep, seriesIntervalPercent and projection on top of the BarPlotGlyph checks.
        return object instanceof Bar3DPlotGlyph
                && super.equals(object)
                && ((Bar3DPlotGlyph) object).deep == deep
                && ((Bar3DPlotGlyph) object).seriesIntervalPercent == seriesIntervalPercent
                && ComparatorUtils.equals(((Bar3DPlotGlyph) object).projection, projection);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	Bar3DPlotGlyph glyph = (Bar3DPlotGlyph) super.clone();
    	
    	if (projection != null) {
    		// Gives the copy its own Projection instead of sharing this glyph's instance.
    		glyph.projection = (Projection) projection.clone();
    	}
    	
  	    return glyph;	    
	}
    
    @Override
	public JSONObject toJSONObject() throws JSONException {
        // Adds the 3D settings to the superclass JSON; projection is left out when it is null.
        JSONObject jo = super.toJSONObject();
        
        jo.put("deep", deep);
        jo.put("seriesIntervalPercent", seriesIntervalPercent);
        jo.put("horizontalDrawBar", horizontalDrawBar);
        
        if (projection != null) {
        	jo.put("projection", projection.toJSONObject());
        }
        
        return jo;
	}
    
	public String getPlotGlyphType() {
		return "Bar3DPlotGlyph";
	}

}
