/*
 * Adds a depth and a 3D projection to the pie plot. createPlotGlyph passes the data through
 * create65Data4New, runs the pie install on a Pie3DPlotGlyph, and then sets the glyph's depth and
 * projection. The constructor sets the projection to rotation 0, elevation 25 and focus 800. In
 * XML, both values are children of a Plot element that readXML reads back.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Object3D;
import com.fr.chart.chartglyph.Pie3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 *在PiePlot基础上再增加了深度和投影属性
 */
public class Pie3DPlot extends PiePlot implements Object3D{
	private static final long serialVersionUID = -5601071892216143828L;
	
	/**
	 * readXML uses the same default of 20 when the Depth tag has no value.
	 */
	private int depth = 20;
	private Projection projection = new Projection();
	
	public Pie3DPlot() {
		projection.setRotation(0);
		projection.setElevation(25);
		projection.setFocus(800);
	}
	
    /**
	 * 创建PlotGlyph
	 * @param data 图表数据
	 * @return 图表基础组件
	 */
	public PlotGlyph createPlotGlyph(ChartData data){
		Pie3DPlotGlyph plotGlyph = new Pie3DPlotGlyph();
		
		// The data is converted by create65Data4New before the install, rather than being passed
		// in as given.
		this.install4PlotGlyph(plotGlyph, create65Data4New(data));
		
		return plotGlyph;
	}
	
	/**
	 * 安装PlotGlyph
	 * @param plotGlyph 图表基础组件
	 * @param data 图表数据
	 */
	public void install4PlotGlyph(Pie3DPlotGlyph plotGlyph, ChartData data){
		super.install4PlotGlyph(plotGlyph, data);
		// These values are set after the pie install, from this plot's own fields.
		plotGlyph.setDepth(depth);
		plotGlyph.setProjection(this.projection);
	}
	
	protected void dealCondition(LineMarkerIcon icon, DataSeries series, Color[] defaultAttr){
		// The 3D pie applies only the color condition to each series.
		this.dealColorCondition(icon, series, defaultAttr);
	}
	
	/**
	 * 设置投影
	 * @param projection 投影
	 */
	public void setProjection(Projection projection){
		this.projection = projection;
	}
	
	/**
	 * 获取投影
	 * @return 投影
	 */
	public Projection getProjection(){
		return this.projection;
	}
	
	/**
	 * 返回是否是3d
	 * @return 是3d则返回true,否则返回false
	 */
	public boolean is3D(){
		return true;
	}
	
	/**
	 * 读取xml
	 * @param reader 读取流
	 */
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("Projection".equals(tagName)){
				// A Projection read from XML replaces the projection set by the constructor.
				this.projection = (Projection)reader.readXMLObject(new Projection());
			} else if("Depth".equals(tagName)) {
				this.depth = reader.getAttrAsInt("value", 20);
			}
		}
	}
	
	/**
	 * 输出XML
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Writes a Plot element where MeterPlot uses its XML_TAG. Depth is always written, while
		// the projection is written only when it is non-null.
		writer.startTAG("Plot");
		
		super.writeXML(writer);
		writer.startTAG("Depth")
		        .attr("value", this.depth)
		       .end();
		
		if(this.projection != null){
			this.projection.writeXML(writer);
		}
		
		writer.end();
	}
	
	/**
	 * 克隆
	 * @throws CloneNotSupportedException 克隆失败
	 * @return 克隆的对象
	 */
	 
	public Object clone() throws CloneNotSupportedException{
		Pie3DPlot cplot = (Pie3DPlot)super.clone();
		if(this.projection != null){
			// The projection is cloned so that the copies do not share it. depth is a primitive
			// and is already copied by super.clone.
			cplot.projection = (Projection)this.projection.clone();
		}
		return cplot;
	}
	
	/**
	 * 判断是否相等
	 * @param obj 对象
	 * @return 是否相等
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof Pie3DPlot)){
			return false;
		}
		Pie3DPlot other = (Pie3DPlot)obj;
		
		// Requires the superclass fields to match, the same depth, and an equal projection through
		// ComparatorUtils.
		return super.equals(obj) 
		    && other.depth == this.depth
		    && ComparatorUtils.equals(other.getProjection(), this.projection);
	}
}
