package com.fr.chart.chartglyph;

import java.awt.Graphics;

/**
 * 图表的样式的接口.
 */
public interface ChartStyle {

    /**
     * 绘制图表样式.
     */
    public void paintStyle(Graphics g);

}
