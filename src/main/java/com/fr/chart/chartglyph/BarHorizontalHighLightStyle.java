/*
 * Variant of the bar highlight that covers the top half of the bar with a fade running vertically.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Horizontal Bar high light
 *
 */
public class BarHorizontalHighLightStyle extends BarHighLightStyle {

        public BarHorizontalHighLightStyle(Rectangle2D shape) {
            super(shape);
        }

        protected Paint calculatePaint(int w, int h) {
            return new GradientPaint(0,0, new Color(1f, 1f, 1f, 0.4f), 0, h / 2 , new Color(1f,1f,1f,0.1f));
        }

        /**
         * Example: a 60 by 20 bar gets a 60 by 10 rectangle at its top-left corner.
         */
        protected Shape calculateShape(int w, int h) {

            return new Rectangle((int)shape.getBounds().getX(),(int)shape.getBounds().getY(), w, h / 2);

        }
}
