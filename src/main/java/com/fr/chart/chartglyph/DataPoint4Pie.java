/*
 * Pie-chart data point that can carry a lead line running from its slice to its label. Drawing the
 * label also strokes that line in a series colour. Cloning copies the line, and equality compares
 * it, so two points that differ only in their lead lines are not equal.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartConstants;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.GeneralPath;

public class DataPoint4Pie extends DataPoint {
   

	private static final long serialVersionUID = -5433212446915904894L;
	
	private GeneralPath leadLine;
    
    public DataPoint4Pie(){
    	
    }
    
    public void setLeadLine(GeneralPath leadLine){
    	this.leadLine = leadLine;
    }
    
    /**
	 * 得引出线
	 * @return 返回引出线
	 */
    
    public GeneralPath getLeadLine(){
    	return this.leadLine;
    }
    
    /**
     * 得到type值
     * @return 返回DataPoint4Pie
     */
    public String getType(){
    	return "DataPoint4Pie";
    }
    
    /**
     * Points whose value is null get neither a label nor a lead line. The line is stroked after
     * the label, and the caller's colour is put back afterwards so later drawing keeps it.
     */
    public void drawLabel(Graphics g,int seriesIndex){
		if(this.isValueIsNull()){
			return;
		}
		
		super.drawLabel(g,seriesIndex);
		if(this.getLeadLine()!=null){
			Color c = g.getColor();
			// The colour is picked by the point's own series index, not by the seriesIndex
			// argument.
			g.setColor(ChartConstants.CHART_COLOR_ARRAY[this.getSeriesIndex()]);
			GraphHelper.draw(g,this.getLeadLine(),1);
			g.setColor(c);
		}
	}
    
    public boolean equals(Object obj){
    	return obj instanceof DataPoint4Pie
				&& ComparatorUtils.equals(leadLine, ((DataPoint4Pie)obj).leadLine)
				&& super.equals(obj);
	}
    
    public Object clone() throws CloneNotSupportedException{
		DataPoint4Pie dp4p = (DataPoint4Pie)super.clone();
		if(leadLine != null){
			// The path is cloned so that the copy can reshape its lead line without moving the
			// original's.
			dp4p.leadLine = (GeneralPath)leadLine.clone();
		}
		return dp4p;
	}

}
