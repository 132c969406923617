/*
 * Draws a chart title as a TextGlyph with a fixed 4-unit gap on every side, wrapping long text to
 * the available width. preferredDimensionWithNoRotation wraps to the ideal width minus the gaps,
 * measures the result, adds the gaps and caps the height at 20 percent of the ideal height. draw
 * paints the background, clips off the bottom gap and runs the shared drawing, where drawText
 * rewraps to the inner width and stacks lines below the top gap. dealStringAutoWrap inserts the
 * breaks by measuring the growing text one character at a time.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 标题. 标题除了可能有background和text之外,还有可能是一个区块.
 */
public class TitleGlyph extends TextGlyph {
    private static final long serialVersionUID = 3091140904198337958L;

    //把标题最大的高度设置成百分之20;
    private final static double MAX_TITLE_HEIGHT_PERCENT = 0.2;

    public TitleGlyph(String text, TextAttr textAttr) {
        super(text, textAttr);
    }

    public TitleGlyph() {
        super();
    }

    public Dimension2D preferredDimensionWithNoRotation(int imageWidth, double idealWidth, double idealHeight) {
        //比较极端的情况title在文字换行显示文字过长影响全局排版
        String strText = dealStringAutoWrap(text, textAttr, imageWidth, idealWidth - 4.0 * 2);

        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(strText, textAttr, imageWidth);
        // Gaps are added back, then capped. A 150 by 20 text with idealWidth 300 and idealHeight
        // 400 gives 158 by min(28, 80) = 28.
        double w = Math.min(dim.getWidth() + 2.0 * 4.0, idealWidth);
        double h = Math.min(dim.getHeight() + 2.0 * 4.0, idealHeight * MAX_TITLE_HEIGHT_PERCENT);
        return new DoubleDimension2D(w, h);
    }

    public void draw(Graphics g, int imageWidth) {
        if (getBounds() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;

        // The caller's clip is saved and restored, since clip() below only narrows it.
        Shape rect = g2d.getClip();
        g2d.translate(getBounds().getX(), getBounds().getY());

        // Background is painted before clipping so it fills the full bounds; text is then clipped
        // to exclude the bottom 4-unit gap.
        drawBackground(g2d, imageWidth);
        g2d.clip(new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight() - 4));
        sharedDraw(g2d, imageWidth);

        g2d.translate(-getBounds().getX(), -getBounds().getY());
        g2d.setClip(rect);
    }

    protected void drawText(Graphics2D g2d, int imageWidth) {
        // Null when either side is under 8, in which case no text is drawn.
        Rectangle2D textBounds = getTextBoundsWithOutGap(getBounds());
        if (textBounds == null) {
            return;
        }

        String strText = dealStringAutoWrap(text, textAttr, imageWidth, textBounds.getWidth());
        String[] texts = GlyphUtils.changeAllReline2Normal(strText).split("\n");

        for (int i = 0; i < texts.length; i++) {

            Dimension2D dimension = GlyphUtils.calculateTextDimensionWithNoRotation(texts[i], textAttr, imageWidth);

            double x = getHorizontalLabelX(textBounds, dimension);
            // Lines stack below the top gap: line i starts at 4 plus its height times i.
            double y = 4.0 + dimension.getHeight() * i;

            Rectangle2D.Double newBounds = new Rectangle2D.Double(x, y, dimension.getWidth(), dimension.getHeight());
            GlyphUtils.drawLabelWithNoRotation(g2d, texts[i], textAttr, newBounds, imageWidth);
        }
    }

    /**
     * Appends one character at a time and measures the buffer. When it becomes wider than
     * maxWidth, a break is moved into res: inside an ASCII run the break goes before the last
     * space or non-ASCII character found, otherwise before the current character. If an ASCII run
     * holds no such break point, nothing is cut and the buffer keeps growing.
     */
    private String dealStringAutoWrap(String text, TextAttr textAttr, int width, double maxWidth) {
        StringBuffer res = new StringBuffer();
        StringBuffer sb = new StringBuffer();

        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // For the last character, next is set above 0x7F, so an overflow there takes the
            // break-before-current branch.
            char next = i < text.length() - 1 ? text.charAt(i + 1) : '\u0080';
            sb.append(c);
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(sb.toString(), textAttr, width);
            // A backslash never triggers a break at its own position.
            if (dim.getWidth() > maxWidth && c != '\\') {//标题显示手动换行功能保留
                // Example: "hello worl" overflows at 'l' with next 'd', both ASCII. The scan finds
                // the space at index 5, res gets "hello\n", and the buffer keeps " worl", leading
                // space included.
                if (c <= 0x7F && next <= 0x7F) {
                    for (int j = sb.length() - 1; j > 0; j--) {
                        if (sb.charAt(j) > 0x7F || sb.charAt(j) == ' ') {
                            res.append(new StringBuffer().append(sb.substring(0, j)).append("\n").toString());
                            sb.delete(0, j);
                            break;
                        }
                    }
                } else {
                    // Breaks just before the character that caused the overflow, which becomes the
                    // start of the next line.
                    res.append(new StringBuffer().append(sb.substring(0, sb.length() - 1)).append("\n").toString());
                    sb.delete(0, sb.length() - 1);
                }
            }
        }
        // The remaining characters form the last line.
        res.append(sb);
        return res.toString();
    }

    protected double getHorizontalLabelX(Rectangle2D bounds, Dimension2D dimension) {
        // Adds the left gap: left-aligned text starts at x 4, and centered text shifts right by 4.
        return super.getHorizontalLabelX(bounds, dimension) + 4.0;
    }

    private Rectangle2D getTextBoundsWithOutGap(Rectangle2D bounds) {
        if (notEnoughBounds4Text(bounds)) {
            return null;
        }
        return new Rectangle2D.Double(bounds.getX() + 4.0, bounds.getY() + 4.0,
                bounds.getWidth() - 2 * 4.0, bounds.getHeight() - 2 * 4.0);
    }

    //因为四周边距都是4,所以宽高不小于8即可绘制文字.
    private boolean notEnoughBounds4Text(Rectangle2D bounds) {
        // Width and height are both checked, using absolute values, against the two gaps they must
        // hold.
        return bounds == null
                || Math.abs(bounds.getWidth()) < Math.abs(4.0) * 2
                || Math.abs(bounds.getHeight()) < Math.abs(4.0) * 2;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject titleGlyph = super.toJSONObject();

        // Repeats text, position and textAttr with the values the superclass already wrote, and
        // adds the 4-unit gap as boundsGap.
        titleGlyph.put("text", text);
        titleGlyph.put("position", getPosition());
        titleGlyph.put("boundsGap", 4.0);

        if (textAttr != null) {

            titleGlyph.put("textAttr", textAttr.toJSONObject());
        }

        return titleGlyph;
    }

}
