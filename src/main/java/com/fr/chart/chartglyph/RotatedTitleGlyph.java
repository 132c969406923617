/*
 * Draws a title inside its bounds with a fixed GAP margin on every side, either horizontally or
 * rotated, and reports a preferred size that includes that margin on all four sides.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 可旋转的标题文本Glyph, 文字与边框之间留有间隙.
 */
public class RotatedTitleGlyph extends TextGlyph {

    private static final long serialVersionUID = -7604055642114917955L;
    public static final int GAP = 6;//文字内容与边框的间隙.

    /**
     * 构造函数.
     *
     * @param text     文字串
     * @param textAttr 属性设置
     */
    public RotatedTitleGlyph(String text, TextAttr textAttr) {
        this.text = text;
        this.textAttr = textAttr;
    }


    protected void drawText(Graphics2D g2d, int pos) {
        // The inset rectangle is only used to check that there is room and to size the centering.
        // When the bounds are under 2·GAP in either direction, nothing is drawn.
        Rectangle2D bounds = getTextBoundsWithOutGap(getBounds());
        if (bounds == null) {
            return;
        }

        Dimension2D textSize = GlyphUtils.calculateTextDimensionWithNoRotation(this.text, textAttr, pos);
        double x = getHorizontalLabelX(bounds, textSize);

        // The text starts one GAP down from the top of the bounds.
        double y = GAP;
        /*对齐方式为1时按旋转绘制*/
        if (this.textAttr != null && this.textAttr.getAlignText() == 1) {
            // Alignment 1 places the text at the left gap and centers it vertically. Example:
            // inner height 40 and text height 10 give y = 6 + 15 = 21.
            x = GAP;
            y += (bounds.getHeight() - textSize.getHeight()) / 2;
            Rectangle2D rec = new Rectangle2D.Double(x, y, textSize.getWidth(), textSize.getHeight());
            GlyphUtils.drawLabelWithRotation(g2d, this.text, this.textAttr, rec, pos);
        } else {
            Rectangle2D rec = new Rectangle2D.Double(x, y, textSize.getWidth(), textSize.getHeight());
            GlyphUtils.drawLabelWithNoRotation(g2d, this.text, textAttr, rec, pos);
        }
    }

    /**
     * Shifts the parent's horizontal position right by the left margin.
     */
    protected double getHorizontalLabelX(Rectangle2D bounds, Dimension2D textSize) {
        return super.getHorizontalLabelX(bounds, textSize) + GAP;
    }

    /**
     * Example: a text of 50×12 gives a preferred size of 62×24.
     */
    public Dimension2D preferredDimensionWithNoRotation(int pos) {
        Dimension2D textSize = GlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr, pos);

        return new DoubleDimension2D(textSize.getWidth() + GAP + GAP, textSize.getHeight() + GAP + GAP);
    }

    private Rectangle2D getTextBoundsWithOutGap(Rectangle2D bounds) {
        if (notEnoughBounds4Text(bounds)) {
            return null;
        }

        return new Rectangle2D.Double(bounds.getX() + GAP, bounds.getY() + GAP,
                bounds.getWidth() - GAP * 2, bounds.getHeight() - GAP * 2);
    }

    private boolean notEnoughBounds4Text(Rectangle2D bounds) {
        // Absolute values let negative sizes count by their magnitude.
        return bounds == null || Math.abs(bounds.getWidth()) < Math.abs(GAP) * 2
                || Math.abs(bounds.getHeight()) < Math.abs(GAP) * 2;
    }

    /**
     * Adds the text, position, gap and, when present, the text attribute to the parent's JSON.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();

        jo.put("text", text);

        jo.put("position", getPosition());

        jo.put("boundsGap", GAP);

        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }

        return jo;
    }

}
