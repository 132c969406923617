/*
 * Draws a chart as a fixed 400×225 Swing icon. Each paint builds a new glyph from the plot's
 * default data, sized to the icon, on a white background.
 */
package com.fr.chart.chartattr;

import com.fr.base.ScreenResolution;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.ChartGlyph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Chart icon.
 */

public class ChartIcon implements Icon {

    private Chart chart;

    public ChartIcon(Chart chart) {
        this.chart = chart;
    }

    /*
     * 在指定位置绘制图标.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
		// The caller's paint and origin are saved and restored, so drawing the icon leaves the
		// Graphics as it was received.
		Graphics2D g2d = (Graphics2D)g;
		java.awt.Paint p = g2d.getPaint();
		
		g.translate(x, y);
		// 绘制背景.
		g2d.setPaint(Color.white);
		g2d.fillRect(0, 0, this.getIconWidth(), this.getIconHeight());
		// 绘制图标.
		ChartGlyph chartGlyph = this.createGlyph();
		// A new glyph is built on every paint, so changes to the chart show up the next time the
		// icon is painted.
		chartGlyph.draw(g2d, ScreenResolution.getScreenResolution());
		g.translate(-x, -y);			
		g2d.setPaint(p);
    }
	
    /*
     * 生成ChartGlyph图像的对象.
     * 
     * @return ChartGlyph对象.
     */
    protected ChartGlyph createGlyph(){
		// 使用默认的图表数据.
        ChartData chartData = chart.getPlot().defaultChartData();
        // 生成图表内容
        ChartGlyph chartGlyph = chart.createGlyph(chartData);
        // 图表内容区域.
        Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, getIconWidth(), getIconHeight()); 
        // The glyph bounds start at 0,0 because paintIcon has already moved the origin to x, y.
        chartGlyph.setBounds(bounds);  
        return chartGlyph;
    }
	
    public int getIconWidth() {
        return 400;
    }

    public int getIconHeight() {
        return 225;
    }

    public Chart getChart() {
        return chart;
    } 
}
