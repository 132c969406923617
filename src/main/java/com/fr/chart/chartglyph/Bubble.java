/*
 * Models one bubble of a bubble chart as a circle and paints it with translucent radial shading.
 * The constructor derives square bounds from the center and radius. draw fills the circle inside
 * those bounds with a series-colored gradient, adds white highlight shapes once the radius reaches
 * 8, and restores the caller's composite and paint. colorInfo supplies the color and alpha, and
 * callers may style it after construction.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * 气泡图
 */
public class Bubble extends SpecialGlyph {

	private static final long serialVersionUID = -6475998623025879245L;
	private double centerX = 0;             //中心点x
    private double centerY = 0;             //中心点y
    private double radius = 0;              //半径

    /**
     * Computed only in the constructor. Later setCenterX, setCenterY or setRadius calls move the
     * gradient and the small highlight in draw, but not the filled circle or what getShape
     * returns.
     */
    private Rectangle2D bounds;
    private ColorInfo colorInfo = new ColorInfo();

    public Bubble() {
        this(0, 0, 0);
    }

    public Bubble(double centerX, double centerY, double radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        // Example: center (50, 50) and radius 10 give bounds x 40, y 40, width and height 20.
        setBounds(new Rectangle2D.Double(centerX - radius, centerY - radius, radius * 2, radius * 2));

    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterX() {
        return this.centerX;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getCenterY() {
        return this.centerY;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return this.radius;
    }

    public void setColorInfo(ColorInfo colorInfo) {
        this.colorInfo = colorInfo;
    }

    public ColorInfo getColorInfo() {
        return this.colorInfo;
    }


    private void setBounds(Rectangle2D rectangle2D) {
        bounds = rectangle2D;
    }

    /**
     * 画气泡图元素
     * @param g 画笔
     * @param index 当前所在序列号
     */
    public void draw(Graphics g, int index) {
        if (radius <= 1) {
            //小于1像素就不画了
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        //composite的绘制设置
        Composite composite = g2d.getComposite();
        //得到画笔
        Paint paint = g2d.getPaint();
        //设置
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, colorInfo.getSeriesAttrAlpha().getAlpha()));
        // The six stops raise alpha from 0 at a tenth of the radius to 0.9 at the rim, so the
        // bubble is clear in the middle and dense toward the edge.
        Color color = colorInfo.getSeriesAttrColor().getSeriesColor();
        //绘图
        g2d.setPaint(new RadialGradientPaint(new Point2D.Double(centerX, centerY), (float) radius, new float[]{0.1f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f}, new Color[]{
                        new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0),
                        new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0.1f),
                        new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0.3f),
                        new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0.5f),
                        new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0.7f),
                        new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0.9f),
                }
        ));
        Arc2D arc2D = new Arc2D.Double(bounds, 0, 360, Arc2D.OPEN);
        g2d.fill(arc2D);
        // Highlights are drawn only for radius 8 and up. Their shapes are built relative to the
        // bounds' top-left corner, truncated to whole pixels.
        if (radius >= 8) {
            int drawX = (int) bounds.getX();
            int drawY = (int) bounds.getY();
            int drawW = (int) bounds.getWidth();
            if (drawW <= 0) {
                drawW = 1;
            }

            double centerX = arc2D.getCenterX();
            double centerY = arc2D.getCenterY();
            double w = arc2D.getWidth();
            //平移到左上角画
            double dx = centerX - drawX;
            // dx and dy are the circle center relative to that corner; for center (50, 50) and
            // radius 10 both are 10, and w is 20.
            double dy = centerY - drawY;
            //平移
            g2d.translate(drawX, drawY);
            GeneralPath path = new GeneralPath();
            // The curve runs from the left edge just above the center, dips toward the bottom and
            // ends at the right edge. fill closes it with a straight line, giving a lens below the
            // center line.
            path.moveTo(0, (float) (dy - 1));
            path.quadTo(
                    (float) dx, (float) (dy + w / 2),
                    (float) (dx + w / 2), (float) (dy - 1));

            // The white glow is centered on the local corner with radius 1.5 times half the width
            // (15 for width 20). drawW is kept at least 1, so this radius stays positive.
            g2d.setPaint(new RadialGradientPaint(new Point2D.Double(0, 0), (float) (1.5 * drawW / 2), new float[]{0, 1}, new Color[]{
                            new Color(1f, 1f, 1f, 0.4f),
                            new Color(1f, 1f, 1f, 0.1f)
                    }
            ));
            g2d.fill(path);
            // The upper half of the circle (0 to 180 degrees) gets the same glow.
            g2d.fill(new Arc2D.Double(0, 0,
                    w, w, 0, 180, Arc2D.OPEN));

            //平移到原点
            g2d.translate(-drawX, -drawY);

            g2d.setPaint(new Color(1f, 1f, 1f, 0.7f));

            //画白色椭圆高亮,逆时针旋转45度画
            g2d.rotate(-Math.PI / 4, this.centerX, this.centerY);
            // A small ellipse, 0.3 by 0.2 of the radius, sits near the top of the circle; the -45
            // degree rotation around the center moves it toward the upper left.
            g2d.fill(new Arc2D.Double(this.centerX - this.radius * 0.15, this.centerY - this.radius * 0.9, this.radius * 0.3, this.radius * 0.2, 0, 360, Arc2D.OPEN));
            //顺时针旋转回来
            g2d.rotate(Math.PI / 4, this.centerX, this.centerY);
        }
        //还原
        g2d.setComposite(composite);
        // Only composite and paint are saved. The transform is undone by the opposite translate
        // and rotate calls, so those calls must stay paired.
        g2d.setPaint(paint);
    }

    /**
     * Returns the bounds rectangle itself rather than the circle.
     */
    public Shape getShape() {
        return bounds;
    }

    public boolean equals(Object obj) {
        return obj instanceof Bubble && ComparatorUtils.equals(((Bubble) obj).bounds, bounds) &&
                ComparatorUtils.equals(((Bubble) obj).colorInfo, colorInfo) &&
                ((Bubble) obj).centerX == centerX && ((Bubble) obj).centerY == centerY
                && ((Bubble) obj).radius == radius && super.equals(obj);
    }
}
