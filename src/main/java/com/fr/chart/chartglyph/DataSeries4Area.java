/*
 * Area-chart series that adds an optional fold line along the top edge of the area. Its draw
 * replaces the parent's so that the line sits between the filled area glyph and the data points:
 * the area goes first, the top line next, and the points last.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics;

/**
 * 面积图的系列，额外绘制顶部折线。
 */
public class DataSeries4Area extends DataSeries
{
    private static final long serialVersionUID = -6777899071944608526L;
    

    private FoldLine topFoldLine = null;


    public DataSeries4Area(int seriesIndex)
    {
        super(seriesIndex);
    }

    public void setTopFoldLine(FoldLine fl)
    {
        this.topFoldLine = fl;
    }

    public FoldLine getTopFoldLine()
    {
        return topFoldLine;
    }

    protected String getType(){
		return "DataSeries4Area";
	}

    public void draw(Graphics g, int seriesIndex)
    {
        if (drawImpl != null)
        {
            drawImpl.draw(g, seriesIndex);
        }
        
        if(this.topFoldLine!=null){
        	this.topFoldLine.draw(g, seriesIndex);
        }

        int count = getDataPointCount();

        for (int i = 0; i < count; i++)
        {
            DataPoint item = getDataPoint(i);
            item.draw(g, seriesIndex);
        }
    }

}
