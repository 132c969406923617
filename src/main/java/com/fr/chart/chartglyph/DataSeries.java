/*
 * Models one chart series: an index and a name, an ordered list of data points, optional trend
 * lines, an optional glyph drawn beneath the points, and an optional style. Drawing is split into
 * separate methods for the body, the labels, the trend lines and the style; the point passes walk
 * the points in insertion order. The series also answers chart conditions by reporting its index
 * or name, and it builds a combined outline and a JSON form from its parts.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

public class DataSeries extends SpecialGlyph implements Result {
    
    private static final long serialVersionUID = 6421947917220147755L;
    // Series的索引号
    private int seriesIndex;
    //Series的名称
    private String seriesName;
    // DataPoint的集合
    private List points = new ArrayList();
    //趋势线集合
    private java.util.List trendLineGlyphList = new ArrayList();

    // 图形
    protected Glyph drawImpl;

    //Style
    private ChartStyle dataSeriesStyle;

    public DataSeries(){
    	
    }
    
    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }
    
    public void setSeriesName(String seriesName){
        this.seriesName = seriesName;
    }
    
    public String getSeriesName(){
        return this.seriesName;
    }
    
    public void addTrendLineGlyph(TrendLineGlyph trendLineGlyph){
        this.trendLineGlyphList.add(trendLineGlyph);
    }
    
    public int getTrendLineGlyphSize(){
        return this.trendLineGlyphList == null? 0: this.trendLineGlyphList.size();
    }
    
    public TrendLineGlyph getTrendLineGlyph(int i){
        // An out-of-range index gives null rather than throwing.
        return (i<0||i>getTrendLineGlyphSize()-1)?null:(TrendLineGlyph)trendLineGlyphList.get(i);
    }
    
    public void clearTrendLineGlyph(){
        this.trendLineGlyphList.clear();
    }

    public void setDrawImpl(Glyph glyph) {
        this.drawImpl = glyph;
    }

    public void addDataPoint(DataPoint dataPoint) {
        points.add(dataPoint);
    }

    public int getDataPointCount() {
        return points == null ? 0 : points.size();
    }

    public DataPoint getDataPoint(int i) {
        // An out-of-range index yields a fresh empty DataPoint instead of null or an exception, so
        // a caller always gets an object to call.
        return (i < 0 || i > getDataPointCount() - 1) ? new DataPoint()
                : (DataPoint)points.get(i);
    }


    public void draw(Graphics g, int seriesIndex) {
       
        // The series glyph is drawn first so that the points paint on top of it.
        if (drawImpl != null) {
            drawImpl.draw(g, seriesIndex);
        }
        
        int count = getDataPointCount();
        
        for(int i=0; i<count; i++){
            DataPoint item = getDataPoint(i);
            item.draw(g,seriesIndex);
        }
    }
    
    public void drawChartStyle(Graphics g){
    	if(this.dataSeriesStyle!=null){
    		this.dataSeriesStyle.paintStyle(g);
    	}
    }
    
    public void setDataSeriesStyle(ChartStyle cs){
    		this.dataSeriesStyle = cs;
    }
    
    public ChartStyle getDataSeriesStyle(){
    		return this.dataSeriesStyle;
    }
    
    public void drawLabel(Graphics g, int seriesIndex) {
        int count = getDataPointCount();
        
        for(int i=0; i<count; i++){
            DataPoint item = getDataPoint(i);
            item.drawLabel(g,seriesIndex);
        }
    }
    
    public void drawTrendLine(Graphics g,int seriesIndex){
        int trendCount = this.getTrendLineGlyphSize();
        for(int i=0; i<trendCount; i++){
            this.getTrendLineGlyph(i).draw(g,seriesIndex);
        }
    }

	/**
	 * Builds a new path on each call from the series glyph's outline plus every non-null point
	 * shape. The shapes are appended without connecting segments, so each stays a separate
	 * outline.
	 */
	public Shape getShape() {
		GeneralPath shape = new GeneralPath();
        if (drawImpl != null) {
            shape.append(drawImpl.getShape(), false);
        }
        
        int count = getDataPointCount();
        
        for(int i=0; i<count; i++){
            DataPoint item = getDataPoint(i);
            Shape s = item.getShape();
            if(s==null){
            	continue;
            }
            shape.append(s, false);
        }
        return shape;
	}
	
	// type: 0计划开始, 1计划结束, 2实际开始, 3实际结束, 4进度
	public boolean isSeriesNullType4Gantt(int type){
		// Assumes every point is a DataPoint4Gantt. Returns false as soon as one point has the
		// chosen value non-negative. It returns true when no point has it, when the series is
		// empty, or when the type is not 0 to 4. Types 0 and 1 both need plan start and plan end
		// non-negative. Example: type 2 with real starts -1 and 5 gives true at the first point,
		// then false at the second, and the loop stops.
		boolean isNull = true;
		for(int i=0;i<this.getDataPointCount();i++){
			DataPoint4Gantt dp4g = (DataPoint4Gantt)this.getDataPoint(i);
			if(type==0){
				isNull = !(dp4g.getPlanStart()>=0 && dp4g.getPlanEnd()>=0);
			}else if(type==1){
				isNull = !(dp4g.getPlanEnd()>=0 && dp4g.getPlanStart()>=0);
			}else if(type==2){
				isNull = !(dp4g.getRealStart()>=0);
			}else if(type==3){
				isNull = !(dp4g.getRealEnd()>=0);
			}else if(type==4){
				isNull = !(dp4g.getProgress()>=0);
			}
			if(!isNull){
				break;
			}
		}
		return isNull;
	}

	public boolean evalWithCondition(Condition condition,
			Calculator calculator) {
		// A missing condition never matches.
		if(condition == null) 
            return false;
        
        return condition.eval(this, calculator);
	}
    
	public Object toResult(CommonCondition condition){
		String columnName = condition.getColumnName();
		
		// The index is reported one-based, so the series at index 0 matches a condition on 1.
		if(ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX)){
			return new Integer(this.seriesIndex+1);
		}else if(ComparatorUtils.equals(columnName, ChartConstants.SERIES_NAME)){
			return this.seriesName;
		}else if(ComparatorUtils.equals(columnName, ChartConstants.PROJECT_ID)){//甘特图条件过滤
			// For the Gantt project filter the name must be an integer string, or Integer.valueOf
			// throws NumberFormatException. Any other column yields null.
			return Integer.valueOf(this.seriesName);
		}
		return null;
	}
	
	public boolean equals(Object obj){
		// Trend lines and the style are not part of equality.
		return obj instanceof DataSeries
				&& ((DataSeries)obj).getSeriesIndex() == this.seriesIndex
				&& ComparatorUtils.equals(((DataSeries)obj).getSeriesName(),this.seriesName)
				&& ComparatorUtils.equals(((DataSeries)obj).points, this.points)
				&& ComparatorUtils.equals(((DataSeries)obj).drawImpl,drawImpl);
	}
	
	protected String getType(){
		return "DataSeries";
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("type", this.getType());
		if (this.points != null && this.points.size()>0) {
			List l = new ArrayList();
			for (int i=0; i<this.points.size(); i++) {
				l.add(this.getDataPoint(i).toJSONObject());
			}
			// The recorded point type is taken from the first point only, and it is written only
			// when at least one point exists.
			jo.put("dataPointType", this.getDataPoint(0).getType());
			jo.put("dataPoints", l);
		}
		jo.put("seriesIndex", this.seriesIndex);
		jo.put("seriesName", this.seriesName);
    	return jo;
    }
}
