/*
 * Paints a highlight over the left half of a bar rectangle, using a white fill that fades from 40%
 * to 10% opacity across that half. drawWithShape takes an integer width and height from the
 * shape's bounds, and subclasses can replace the paint and the area.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 柱状图高亮显示。
 *
 */

public class BarHighLightStyle extends HighLightChart{


    protected Rectangle2D shape = null;


    public BarHighLightStyle(Rectangle2D shape){
        this.shape = shape;
    }

    protected Shape getShape(){
        return shape;
    }

    protected void drawWithShape(Graphics2D g2d) {


        int w = (int)shape.getBounds().getWidth();
        int h = (int)shape.getBounds().getHeight();

        g2d.setPaint(calculatePaint(w,h));
        g2d.fill(calculateShape(w,h));
    }

    protected Paint calculatePaint(int w, int h) {
        return new GradientPaint((int)shape.getBounds().getX(),(int) shape.getBounds().getY(), new Color(1f, 1f, 1f, 0.4f),
                         (int)shape.getBounds().getX() + w / 2,(int) shape.getBounds().getY(), new Color(1f,1f,1f,0.1f));
    }

    /**
     * Example: bounds at (10, 5) sized 20 by 50 give a 10 by 50 rectangle at (10, 5), with the
     * gradient ending at x 20.
     */
    protected Shape calculateShape(int w, int h) {
        return new Rectangle((int)shape.getBounds().getX(),(int)shape.getBounds().getY(), w / 2, h);
    }
}
