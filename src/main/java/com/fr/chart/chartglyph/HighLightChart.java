/*
 * Paints a highlight effect over one chart unit: a subclass supplies the shape and the drawing,
 * and paintStyle checks the shape's bounds and then puts the caller's paint back.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 用于加亮图表逻辑绘制
 *
 */
public abstract class HighLightChart implements ChartStyle {
    /**
     * 获取加点亮效果的单元图形
     *
     * @return 单元图形
     */
    protected abstract Shape getShape();

    /**
     * 绘制带形状
     *
     * @param g 画布
     */
    protected abstract void drawWithShape(Graphics2D g);

    /**
     * 绘制
     *
     * @param g 画布
     */
    public void paintStyle(Graphics g) {
        Shape shape = getShape();
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // SWF output gets no highlight; returning here leaves the graphics unchanged.
        if (g2d instanceof SWFGraphics2D) {
            return;
        }
        Paint oldPaint = g2d.getPaint();

        // Bounds are truncated to int, so a shape 0.6 pixels wide gives width 0. BufferedImage
        // rejects a zero size with IllegalArgumentException, hence the early return below.
        int x = (int) shape.getBounds().getX();
        int y = (int) shape.getBounds().getY();
        int width = (int) shape.getBounds().getWidth();
        int height = (int) shape.getBounds().getHeight();
        if (width == 0 || height == 0) {//此处是为了防止报错,宽高被设置成0
            return;
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2D = img.createGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        drawWithShape(g2d);
        g2d.drawImage(img, x, y, null);

        g2D.dispose();
        img.flush();
        // Only the paint is saved and restored here; stroke, composite and hints on g2d are not.
        g2d.setPaint(oldPaint);
    }
}
