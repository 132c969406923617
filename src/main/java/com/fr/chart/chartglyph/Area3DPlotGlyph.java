/*
 * Lays out and draws a 3D area chart. layoutAxisGlyph fits the plot bounds to the 3D depth and
 * projection around the parent's axis layout. layoutDataSeriesGlyph then builds one Area3D per
 * series, either stacked in one depth slot or side by side in depth, traces its outline from the
 * axes, and gives each data point a small projected circle as its shape. The single projection
 * object is handed to every Area3D created, so the plot and its areas project through the same
 * instance.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 3D区域图
 *
 */
public class Area3DPlotGlyph extends CategoryPlotGlyph implements Plot3DGlyph {
	
	/**
	 * marks the serial version
	 */
	private static final long serialVersionUID = 823999902188932597L;
	private Projection projection = new Projection();//投影算法
	/**
	 * A value of −1 means no explicit depth; layoutDataSeriesGlyph then asks the projection for a
	 * depth derived from deepBase.
	 */
	private int deep = -1;//深度
	private int deepBase = -1;//深度基准
	/**
	 * Gap between series as a fraction of one series' depth; it also moves the first series by
	 * half a gap.
	 */
	private double seriesIntervalPercent;//序列直接的间距

	/**
	 * 获取投影算法
	 * @return 投影算法
	 */
	public Projection getProjection() {
		return this.projection;
	}

	/**
	 * 设置投影算法
	 * @param projection 投影算法
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * 设置序列之间的间距
	 * @param seriesIntervalPercent double 间距
	 */
	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}
	
	/**
	 * 设置3D立体感的深度，如果不设置的话就采用缺省深度
	 * @param deep 深度
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}
	
	/**
	 * 获取深度
	 * @return 深度
	 */
	public int getDeep() {
		return this.deep;
	}
	
	public void set3DDeepBase(int deepBase) {
		this.deepBase = deepBase;
	}
	
	public int getDeepBase() {
		return this.deepBase;
	}	    
	
	/**
	 * 布局坐标轴
	 * @param chartIndex 图表的索引
	 */
	public void layoutAxisGlyph(int chartIndex){
		//先按3D深度和投影重新设置绘图区域
		this.resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();
		super.layoutAxisGlyph(chartIndex);
		//3D需要将cubics设置为plotbounds, 以便设定axis的位置
		this.resetAxisGlyphCubicWithPlotBounds(this.getBounds());		
	}		
	
	/**
	 * 因为画区域不需要裁剪的...
	 * @param g2d 画笔
	 */
	protected void resetClip(Graphics2D g2d){}

	/**
	 * 产生dataseriesglyph, 并将之加入到seriesGlyph列表中
	 * @param drawTime 绘制次数
	 */
	public void layoutDataSeriesGlyph(int drawTime) {
		
		double deep = this.getDeep();
		if (deep == -1) {
			deep = this.getProjection().projecteeDeep(this.getDeepBase());
		}
		
		Color[] colors = createColors4Series();
		
		if (isStacked()) {
			layoutWithStacked(deep, drawTime, colors);
		} else {
			layoutWithoutStacked(deep, drawTime, colors);
		}
				
		// Label bounds are settled only after every series has placed its points and labels.
		this.dealLabelBoundsInOrder();
	}

	/**
	 * Stacked series share one depth slot. Each gets depth deep / (1 + gap) and the same z of
	 * −gap·depth/2. Example: deep 60 and gap 0.5 give depth 40 and z −10 for every series.
	 */
	private void layoutWithStacked(double deep, int drawTime, Color[] colors) {
		double oneAllDeep = deep / (1 + this.seriesIntervalPercent);
		double preDeep = -1.0 * this.seriesIntervalPercent * oneAllDeep * 0.5;
		for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
			DataSeries area3DGlyph = this.getSeries(seriesIndex);
			Area3D area = new Area3D(preDeep, oneAllDeep);
			area3DGlyph.setDrawImpl(area);
			area.setProjection(this.projection);
			//用条件属性给图形上颜色
			getConditionCollection().changeStyleConditionWithInfo(area.getColorInfo(), area3DGlyph, colors);
			double[] lineY = new double[area3DGlyph.getDataPointCount()];
			for (int j = 0; j < area3DGlyph.getDataPointCount(); j++) {
				DataPoint dataPoint = area3DGlyph.getDataPoint(j);
				this.calculatePreValueWithStacked(area, dataPoint, lineY, preDeep, j, seriesIndex, drawTime);
			}
			//为了闭合，画下面
			for (int k = lineY.length - 1; k >= 0; k--) {
				area.lineTo((float)this.getxAxisGlyph().getPoint2D(k).getX(), (float)lineY[k]);
			}
			area.closePath();
		}
	}

	private void calculatePreValueWithStacked(Area3D area, DataPoint dataPoint, double[] lineY, double preDeep, int pointIndex, int seriesIndex, int drawTime) {
    	
        // category时，从CrosValue开始画，同类别图表的最高值则是他们的和，坐标轴按均匀百分比算
        double percentValue = this.getDataPointPercentValue(seriesIndex, pointIndex);
        float offsetX = (float)this.getxAxisGlyph().getPointInBounds(pointIndex).getX();
        double preValue = 0;
        for (int i = seriesIndex - 1; i >= 0; i--) {
        	preValue += this.getDataPointPercentValue(i, pointIndex);
        }
        float offsetY = (float)(this.getSeriesAxisGlyph(seriesIndex).getBounds().getY() + 
        		(float)this.getSeriesAxisGlyph(seriesIndex).getPointInBounds(preValue + percentValue).getY());
        lineY[pointIndex] = this.getSeriesAxisGlyph(seriesIndex).getBounds().getY() + 
			(float)this.getSeriesAxisGlyph(seriesIndex).getPointInBounds(preValue).getY();
        this.dealPointPath(dataPoint, area, offsetX, offsetY, preDeep, pointIndex);
        //处理DataLabel
        this.dealDataPointLabel(dataPoint, drawTime);
    }



	/**
	 * Data label positions follow the line chart's placement rule.
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim,
			Rectangle2D rect, int position) {
		return this.getDataPointLabelBoundsWithPosition4Line(dim, rect, position);
	}

	/**
	 * Side-by-side series split the depth evenly. Each slot has depth d = deep / ((1 + gap)·n),
	 * and series i starts at z = −gap·d·(0.5 + i) − d·i, so z drops by d·(1 + gap) per series.
	 * Example: deep 60, gap 0.5 and 2 series give d = 20, with z −5 for series 0 and −35 for
	 * series 1.
	 */
	private void layoutWithoutStacked(double deep, int drawTime, Color[] colors) {
		int allSeriesCount = this.getSeriesSize();
		double oneAllDeep = deep / ((1 + this.seriesIntervalPercent) * allSeriesCount);
		for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
			DataSeries area3DGlyph = this.getSeries(seriesIndex);
			double preDeep = -1.0 * this.seriesIntervalPercent * oneAllDeep * (0.5 + seriesIndex) - 
					oneAllDeep * seriesIndex;
			Area3D area = new Area3D(preDeep, oneAllDeep);
			area3DGlyph.setDrawImpl(area);
			area.setProjection(this.projection);
			//用条件属性给图形上颜色
			getConditionCollection().changeStyleConditionWithInfo(area.getColorInfo(), area3DGlyph, colors);
			double[] lineY = new double[area3DGlyph.getDataPointCount()];
			double crossValue = this.getSeriesAxisGlyph(seriesIndex).getCrossValueInPlot();
			for (int j = 0; j < area3DGlyph.getDataPointCount(); j++) {
				DataPoint dataPoint = area3DGlyph.getDataPoint(j);
				// Null-valued points get no outline vertex and no shape, and the closing pass
				// below skips them too, so the outline joins the neighbouring non-null categories
				// directly.
				if (dataPoint.isValueIsNull()) {
					continue;
				}
				this.calculatePreValueWithoutStacked(area, dataPoint, lineY, j, seriesIndex, preDeep, crossValue, drawTime);				
			}
			//为了闭合，画下面
			for (int k = lineY.length - 1; k >= 0; k--) {
				if (area3DGlyph.getDataPoint(k).isValueIsNull()) {
					continue;
				}
				area.lineTo((float)this.getxAxisGlyph().getPoint2D(k).getX(), (float)lineY[k]);
			}
			area.closePath();
		}
	}

	/**
	 * Unlike the stacked path, the top edge uses the raw value rather than a percent, and x comes
	 * from getPoint2D instead of getPointInBounds.
	 */
	private void calculatePreValueWithoutStacked(Area3D area,
			DataPoint dataPoint, double[] lineY, int pointIndex,
			int seriesIndex, double preDeep, double crossValue, int drawTime) {
		//不是Stack时用原始值
		double preValue = dataPoint.getValue();
		float offsetX = (float)this.getxAxisGlyph().getPoint2D(pointIndex).getX();
		float offsetY = (float)(this.getSeriesAxisGlyph(seriesIndex).getBounds().getY() + 
							(float)this.getSeriesAxisGlyph(seriesIndex).getPointInBounds(preValue).getY());
		lineY[pointIndex] = this.getSeriesAxisGlyph(seriesIndex).getBounds().getY() + 
							(float)this.getSeriesAxisGlyph(seriesIndex).getPointInBounds(crossValue).getY();
		this.dealPointPath(dataPoint, area, offsetX, offsetY, preDeep, pointIndex);
		//处理DataLabel
		this.dealDataPointLabel(dataPoint, drawTime);
	}



	/**
	 * The outline vertex stays in 2D on the front plane, while the point's shape is a circle of
	 * radius 3 around the same point projected at the series' z.
	 */
	private void dealPointPath(DataPoint oneCategoryDataPointGlyph, Area3D area, float offsetX, float offsetY, double preDeep, int categoryIndex) {
		//是第一个点还是其它点
		if (categoryIndex == 0) {
			area.moveTo(offsetX, offsetY);
		} else {
			area.lineTo(offsetX, offsetY);
		}  					
		
		Point2D point = this.projection.projectee(offsetX, offsetY, preDeep);	
		//点同样设置3D后的坐标
		double r = 3;//默认宽高是6
		Shape shape =new Arc2D.Double(point.getX() - r, point.getY() - r, r * 2, r * 2, 0, 360, Arc2D.PIE);
		oneCategoryDataPointGlyph.setShape(shape);		
	}

	/**
	 * 绘制产品图形
	 * @param g 画笔
	 * @param drawTime 绘制次数
	 */
	public void draw(Graphics g, int drawTime) {
		Graphics2D g2d = (Graphics2D)g;
		// All drawing happens relative to the plot bounds. The translation here is undone at the
		// end, so the two must stay paired or later drawing shifts.
		g2d.translate(this.getBounds().getX(), this.getBounds().getY());
		this.draw3DInfo(g, drawTime);
		if (getxAxisGlyph() != null) {
    		this.getxAxisGlyph().draw(g, drawTime);
    	}
    	if (this.getyAxisGlyph() != null) {
    		this.getyAxisGlyph().draw(g, drawTime);
    	}
    	//Stacked的话就画下面的Line，不然就先画上去的
    	if (this.isStacked()) {
    		// In both branches, labels are drawn in a second pass after every series, so no area
    		// is painted over a label.
    		int seriesSize = this.getSeriesSize();
    		for (int i = 0; i < seriesSize; i++) {
    			this.getSeries(i).draw(g, drawTime);
    		}
    		int seriesSizeL = this.getSeriesSize();
        	for (int i = 0; i < seriesSizeL; i++) {
        		this.getSeries(i).drawLabel(g, drawTime);
        	}
    	} else {
    		//下面几句是保证下面的序列不会遮住上面的序列
    		for (int i = this.getSeriesSize() - 1; i >=0; i--) {
    			this.getSeries(i).draw(g, drawTime);
    		}
    		for (int i = this.getSeriesSize() - 1; i >=0; i--) {
        		this.getSeries(i).drawLabel(g, drawTime);
        	}
    	}
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof Area3DPlotGlyph) {
			if (super.equals(obj)) {
				// Equality adds deep, the series gap and the projection to the parent's
				// comparison.
				return ((Area3DPlotGlyph)obj).deep == this.deep && ((Area3DPlotGlyph)obj).seriesIntervalPercent == this.seriesIntervalPercent && ComparatorUtils.equals(((Area3DPlotGlyph)obj).projection, this.projection);
			}
		}
		return false;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// deep is written as stored, so it stays −1 when no explicit depth has been set.
		jo.put("projection", this.projection.toJSONObject());
		jo.put("seriesIntervalPercent", this.seriesIntervalPercent);
		jo.put("deep", deep);
		return jo;
	}

	public String getPlotGlyphType() {
		return "Area3DPlotGlyph";
	}
}
