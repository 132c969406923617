/*
 * Paints a glossy overlay on a vertical bar. A left band fades in white over 27% of the width, and
 * the rest fades from white to the bar's color at zero opacity. Nothing is drawn for SWF output,
 * and the caller's paint is restored at the end.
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
 * Vertical Bar high light
 *
 */
public class BarVertical3DStyle extends BarStyle {

    public BarVertical3DStyle(Color color, Rectangle2D rect){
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


        if(rect != null) {
            // Bars 4 px or less in width or height get no overlay.
            if (rect.getWidth() > 4 && rect.getHeight() > 4){
                int locX = (int) rect.getBounds().getX();
                int locY = (int) rect.getBounds().getY();
                g2d.translate(locX, locY);
                int w = (int) rect.getBounds().getWidth();
                int h = (int) rect.getBounds().getHeight();

                //高光
                float tiWidth = (float) (w * 0.2700);
                g2d.setPaint(new GradientPaint(0, 0, new Color(1f, 1f, 1f, 0.05f), tiWidth, 0, new Color(1f, 1f, 1f, 0.4f)));
                g2d.fill(new Rectangle(0, 0, Math.round(tiWidth), h));
                //轮廓
                g2d.setPaint(new GradientPaint(tiWidth, 0, new Color(1f, 1f, 1f, 0.4f), w, 0, new Color(color.getRed() / 255f,color.getGreen() / 255f , color.getBlue() / 255f, 0f)));
                g2d.fill(new Rectangle(Math.round(tiWidth),0, (int) (w - tiWidth), h));
                g2d.translate(-locX, -locY);

            }

        }

        g2d.setPaint(p);
    }
}
