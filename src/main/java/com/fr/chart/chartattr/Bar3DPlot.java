/*
 * Describes a three-dimensional bar chart with a depth, a projection, a series interval percent
 * and a horizontal-drawing flag. install4PlotGlyph passes these to a Bar3DPlotGlyph after the
 * inherited bar settings. For XML they go into Attr3D and Projection child elements inside
 * CategoryPlot, and readXML restores them by tag name. clone gives the copy its own projection.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.Plot3D;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 三维柱形图
 */
public class Bar3DPlot extends BarPlot implements Plot3D{

  private static final long serialVersionUID = 3019714978415207642L;

  //序列间间隔百分比,默认为0
  private double seriesIntervalPercent = 0;
  
  //深度,-1表示未设置
  private int deep = -1;

  //投影
  private Projection projection = new Projection();
  
  //水平方向画柱形(transposed)
  private boolean horizontalDrawBar = false;
  
  /**
   * The sample data object is built once and returned by every call to defaultChartData, so all
   * Bar3DPlot instances share the same instance.
   */
  private static final String[] bar3DCate = {"Cat", "Dog"};//动物
  private static final String[] bar3DSeries = {"Food", "Apple"};//食物
  private static final String[][] bar3DValue = {{"10", "10"}, {"20", "20"}};
  private static final NormalChartData bar3DData = new NormalChartData(bar3DCate, bar3DSeries, bar3DValue);

  /**
   * 构造函数
   */
  public Bar3DPlot() {
  }

  /**
   * 设置序列间间隔百分比
   */
  public void setSeriesIntervalPercent(double seriesIntervalPercent) {
      this.seriesIntervalPercent = seriesIntervalPercent;
  }

  /**
   * 得到序列间间隔百分比
   *
   * @return 序列间间隔百分比
   */
  public double getSeriesIntervalPercent() {
      return seriesIntervalPercent;
  }

  /**
   * 设置投影
   *
   * @param projection 投影
   */
  public void setProjection(Projection projection) {
      // A null projection is allowed. writeXML then omits the Projection element, and clone leaves
      // the field null.
      this.projection = projection;
  }

  /**
   * 得到投影
   *
   * @return 投影
   */
  public Projection getProjection() {
      return projection;
  }

  /**
   * 设置是否水平画柱形
   *
   * @param ifHorizontal 是否水平画柱形
   */
  public void setHorizontalDrawBar(boolean ifHorizontal) {
      this.horizontalDrawBar = ifHorizontal;
  }


  /**
   * 返回是否是水平画柱形
   *
   * @return 是否是水平画柱形
   */
  public boolean isHorizontalDrawBar() {
      return horizontalDrawBar;
  }
  
  /**
   * 设置深度
   */
  public void setDeep(int deep){
      this.deep = deep;
  }
  
  /**
   * 返回深度
   *@return 深度
   */
  public int getDeep(){
      return this.deep;
  }
  
  /**
   * 重载createPlotGlyph的方法
   * 
   * @param chartData 统计图的数据
   * @return 建立的图形对象
   */
  public PlotGlyph createPlotGlyph(ChartData chartData) {
      // Because pGlyph is typed Bar3DPlotGlyph, Java overload resolution calls the Bar3DPlotGlyph
      // overload below, which adds the 3D attributes.
      Bar3DPlotGlyph pGlyph = new Bar3DPlotGlyph();
      install4PlotGlyph(pGlyph, chartData);
      installAxisGlyph(pGlyph, chartData);
      pGlyph.getxAxisGlyph().setDrawBetweenTick(true);
      return pGlyph;
  }

  public void install4PlotGlyph(Bar3DPlotGlyph plotGlyph, ChartData chartData){
      // The superclass sets orientation, overlap and category interval first, then the 3D fields
      // are copied onto the glyph.
      super.install4PlotGlyph(plotGlyph, chartData);
      plotGlyph.setDeep(deep);
      plotGlyph.setProjection(projection);
      plotGlyph.setHorizontalDrawBar(horizontalDrawBar);
      plotGlyph.setSeriesIntervalPercent(seriesIntervalPercent);
  }

  /**
   * 标识此图表是否支持3D
   * @return 此图表是否支持3D
   */
  public boolean isSurpport3D() {
	  return true;
  }

  /**
   * 标识此图表画布是否看起来是3D的。
   * @return 图表画布是否看起来是3D的
   */
  public boolean is3D() {
      return true;
  }
  
  /**
   * 返回此图表是否匹配(控件样式匹配,而非数据匹配)
   * @param plot 图表
   * @return 此图表是否匹配
   */
  public boolean match4GUI(Plot plot) {
      // The instanceof test runs first, so the BarPlot cast in the superclass match is reached
      // only for Bar3DPlot arguments. horizontalDrawBar is compared in addition to the inherited
      // isHorizontal.
      return plot instanceof Bar3DPlot
              && super.match4GUI(plot)
              && this.horizontalDrawBar == ((Bar3DPlot)plot).horizontalDrawBar;
  }
  
  /**
   * 获得Bar3D的默认ChartData
   * @return Bar3D的默认ChartData
   */
  public ChartData defaultChartData() {
	  // Returns the shared static instance, not a new object per call.
	  return bar3DData;
  }
  
  public void readXML(XMLableReader reader) {
	  super.readXML(reader);
      // Under Attr3D, missing attributes fall back to false, 0 and -1, which match the field
      // defaults. A Projection element replaces the current projection with a newly read one.
      if (reader.isChildNode()) {
          String tagName = reader.getTagName();
          if("Attr3D".equals(tagName)){
              horizontalDrawBar = reader.getAttrAsBoolean("horizontalDrawBar", false);
              this.setSeriesIntervalPercent(reader.getAttrAsDouble("seriesIntervalPercent", 0));
              this.setDeep(reader.getAttrAsInt("deep", -1));
          }else if("Projection".equals(tagName)){
              this.setProjection(
                      (Projection)reader.readXMLObject(new Projection()));
          }
      }      
  }
  
  public void writeXML(XMLPrintWriter writer) {
  	writer.startTAG("CategoryPlot");
  	super.writeXML(writer);
  	
      // The interval attribute is always written.
      writer.startTAG("Attr3D")
      .attr("horizontalDrawBar", horizontalDrawBar)
      .attr("seriesIntervalPercent", seriesIntervalPercent);
      // deep is written only when set. An unset depth of -1 therefore produces no attribute, and
      // readXML restores it as -1 through its default.
      if (deep != -1){
          writer.attr("deep", deep);
      }
      writer.end();
      // Projection is written as a sibling of Attr3D, still inside CategoryPlot.
      if(this.getProjection() != null){
          this.getProjection().writeXML(writer);
      }
      
      writer.end();
  }
  
  public Object clone() throws CloneNotSupportedException {
      // The projection is cloned so the copy and the original do not share one Projection object.
      Bar3DPlot cloned = (Bar3DPlot) super.clone();
      if (this.projection != null){
          cloned.projection = (Projection)this.projection.clone();
      }
      return cloned;
  }
  
  /**
   * 重写equals方法
   * @param o 对象
   * @return 相等则返回true
   */
  public boolean equals(Object o) {
	  // All four 3D fields must match in addition to the superclass fields. The doubles are
	  // compared with ==.
	  return (o instanceof Bar3DPlot)  && 
     super.equals(o) &&
     ((Bar3DPlot) o).isHorizontalDrawBar() == this.horizontalDrawBar &&
     ((Bar3DPlot) o).getDeep() == this.deep &&
     ((Bar3DPlot) o).getSeriesIntervalPercent() == this.seriesIntervalPercent &&
     ComparatorUtils.equals(((Bar3DPlot) o).getProjection(), this.projection);
  }
}
