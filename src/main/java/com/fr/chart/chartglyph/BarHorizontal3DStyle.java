/*
 * Paints a glossy overlay on a bar that has a color. A top band fades in white, and below it a
 * fill fades from white to the bar's color at zero opacity down to the bottom. Nothing is drawn
 * for SWF output, and the caller's paint is restored at the end.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * Horizontal Bar high light
 *
 */
public class BarHorizontal3DStyle extends BarStyle {

    public BarHorizontal3DStyle(Color color, Rectangle2D rect){
        this.color = color;
        this.rect = rect;
    }


    @Override
    public void paintStyle(Graphics g) {

        //swf不需要
        if (g instanceof SWFGraphics2D){
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint p = g2d.getPaint();


        // The color check matters because the lower gradient reads the color's components.
        if(color != null) {
            // Bars 4 px or smaller in either direction get no overlay.
            if (rect != null && rect.getWidth() > 4 && rect.getHeight() > 4) {
                int locX = (int) rect.getBounds().getX();
                int locY = (int) rect.getBounds().getY();
                // Both fills are drawn relative to the bar's corner, and the matching translate
                // below restores the origin.
                g2d.translate(locX, locY);
                int w = (int) rect.getBounds().getWidth();
                int h = (int) rect.getBounds().getHeight();

                //高光
                float tiHeight = (float) (h * 0.2700);
                g2d.setPaint(new GradientPaint(0, 0, new Color(1f, 1f, 1f, 0.05f), 0, tiHeight, new Color(1f, 1f, 1f, 0.4f)));
                g2d.fill(new Rectangle(0, 0, w, Math.round(tiHeight)));
                //轮廓
                g2d.setPaint(new GradientPaint(0, tiHeight, new Color(1f, 1f, 1f, 0.4f), 0, h, new Color(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, 0f)));
                g2d.fill(new Rectangle(0, Math.round(tiHeight), w, (int) (h - tiHeight)));
                g2d.translate(-locX, -locY);

            }


        }

        g2d.setPaint(p);

    }
}
