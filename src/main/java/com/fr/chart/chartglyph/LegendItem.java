/*
 * Holds one legend entry, made of a marker icon and a text label, and paints it inside bounds
 * assigned by the owning legend. prefferedSize measures the label with the given font and adds
 * space for the marker drawn to its left. The legend uses that size for layout and then calls
 * setBounds and setDrawInCut. draw paints nothing until bounds are set; it then draws the marker
 * vertically centered with the label after it, clipping or shortening the label with an ellipsis
 * when the bounds are narrower than the preferred width.
 */
package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

public class LegendItem implements Cloneable {

    private static final long serialVersionUID = -3537790025233710932L;


    /**
     * Horizontal gap between the marker and the label text, also added into every measured width.
     */
    private static final double LABEL_MARKER_GAP = 4.0; // markerLine with label的gap.

    /**
     * Null until the legend places this item and reset to null when it cannot be shown;
     * coordinates are relative to the legend's corner.
     */
    private Rectangle2D bounds;
    private String label;
    private LineMarkerIcon lineMarkerIcon;
    private Color fontColor = null;
    /**
     * Chooses clipping over ellipsis shortening when the label does not fit; it is not serialized
     * and not copied by clone.
     */
    private transient boolean drawInCut = false;


    public LegendItem() {

    }

    public LegendItem(String label) {
        super();
        setLabel(label);
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the bounds for the LegendItem.
     * <p/>
     * Used by the Plot or LegendGlyph to set the bounds of the item in user/java coordinates.
     *
     * @param bounds the bounds.
     */
    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public void setDrawInCut(boolean isdrawInCut) {
        this.drawInCut = isdrawInCut;
    }

    public boolean isDrawInCut() {
        return this.drawInCut;
    }

    /**
     * 画图例项。
     *
     * @param g           画布。
     * @param resolution  分辨率。
     * @param fontForDraw 字体。
     */
    public void draw(Graphics g, FRFont fontForDraw, int resolution) {
        // Unplaced items are skipped; fontForDraw is dereferenced below, so it must not be null.
        if (bounds == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;

        drawLineMarkerIcon(g2, fontForDraw, resolution);
        drawLabel(g2, fontForDraw, resolution);
    }

    /**
     * 画小图例标识
     *
     * @param g2          画布。
     * @param fontForDraw 字体。
     * @param resolution  分辨率。
     */
    private void drawLineMarkerIcon(Graphics2D g2, FRFont fontForDraw, int resolution) {
        if (lineMarkerIcon != null) {
            g2.translate(bounds.getX(), bounds.getY());
            int size = fontForDraw.getShowSize(resolution);
            // Marker side is half the display font size (integer division), and shifting down by
            // half the leftover height centers it, e.g. height 12 and size 12 give (12 - 6) / 2 =
            // 3.
            g2.translate(0, (bounds.getHeight() - size / 2) / 2);
            lineMarkerIcon.paint(g2, size / 2);
            // Translations are undone in reverse order so the caller's transform is left as it
            // was.
            g2.translate(0, -(bounds.getHeight() - size / 2) / 2);
            g2.translate(-bounds.getX(), -bounds.getY());
        }
    }

    /**
     * 画小图例的字
     *
     * @param g2          画布。
     * @param fontForDraw 字体。
     * @param resolution  分辨率。
     */
    private void drawLabel(Graphics2D g2, FRFont fontForDraw, int resolution) {
        if (StringUtils.isNotEmpty(label)) {
            Font oldFont = g2.getFont();
            Paint oldPaint = g2.getPaint();
            Composite oldComposite = g2.getComposite();
            // Forces full opacity for the text; the previous composite, paint and font are
            // restored at the end.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    (float) 1.0));
            // An item color overrides the font's foreground.
            if (fontColor != null) {
                g2.setPaint(fontColor);
            } else {
                g2.setPaint(fontForDraw.getForeground());
            }

            Font textFont = null;
            if (ComparatorUtils.equals(Locale.ENGLISH, FRContext.getLocale())) {
                textFont = FRFont.getInstance("Dialog", fontForDraw.getStyle(), fontForDraw.getSize());
            }

            g2.setFont(fontForDraw.applyResolutionNP(resolution));

            FontMetrics fm = GraphHelper.getFontMetrics(g2.getFont());

            String textToDraw = label;
            // The overflow test uses the same measure as layout, so an item the legend squeezed
            // below its preferred width takes this branch.
            if (prefferedSize(fontForDraw, resolution).getWidth() > bounds.getWidth()) {//水平显示不完，启用截断

                if (drawInCut) {
                    Shape oldClip = g2.getClip();
                    g2.clip(bounds);
                    // Text starts after half the display size reserved for the marker plus the
                    // gap, and the baseline centers the font's line height within the bounds.
                    GraphHelper.drawString(g2, textToDraw, bounds.getX() + fontForDraw.getShowSize(resolution) / 2 + LABEL_MARKER_GAP, //drawString 参数x是基线起始坐标
                            bounds.getY() + (bounds.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
                    g2.setClip(oldClip);
                } else {
                    // The shortened text is fitted, with the resolution-scaled font, to the full
                    // bounds width, which already covers the marker space that
                    // getStringWidthWithFont counts.
                    GraphHelper.drawString(g2, getTextWhenNotEnoughWidth(textToDraw, fontForDraw.applyResolutionNP(resolution), bounds.getWidth()),
                            bounds.getX() + fontForDraw.getShowSize(resolution) / 2 + LABEL_MARKER_GAP, //drawString 参数x是基线起始坐标
                            bounds.getY() + (bounds.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
                }
            } else {
                GraphHelper.drawString(g2, textToDraw,
                        bounds.getX() + fontForDraw.getShowSize(resolution) / 2 + LABEL_MARKER_GAP, //drawString 参数x是基线起始坐标
                        bounds.getY() + (bounds.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
            }

            g2.setComposite(oldComposite);
            g2.setPaint(oldPaint);
            g2.setFont(oldFont);
        }
    }

    /**
     * 当图例的文字不够显示, 对当前字体和要画图例上的文本进行切割, 并在右侧加"..."显示
     *
     * @param text     图例文本
     * @param textFont 字号
     * @param maxWidth 图例所占的最大宽度
     * @return 切割后的文本
     */
    private String getTextWhenNotEnoughWidth(String text, Font textFont, double maxWidth) {
        // Greedy shortening: empty text, or bounds too narrow even for the ellipsis, yield just
        // the ellipsis.
        String DELIM = "...";
        if (StringUtils.isEmpty(text)) {
            return DELIM;
        }

        if (getStringWidthWithFont(DELIM, textFont) > maxWidth) {
            return DELIM;
        }

        String temText = "";
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Each candidate width includes half the font size plus the gap, e.g. maxWidth 50 and
            // font size 12 leave 40 pixels for the prefix and ellipsis; each step re-measures the
            // whole prefix.
            if (getStringWidthWithFont(temText + ch + DELIM, textFont) > maxWidth) {
                break;
            }
            temText += ch;
        }

        return temText + DELIM;
    }

    private int getStringWidthWithFont(String s, Font font) {
        // A small scratch image supplies a FontRenderContext for measuring; the result is
        // truncated to int and includes the marker space.
        BufferedImage image = GraphHelper.createBufferedImage(10, 10,
                BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = image.createGraphics();
        g2.setFont(font);

        return (int) GraphHelper.stringWidth(s, font, g2.getFontRenderContext()) + font.getSize() / 2 + (int) LABEL_MARKER_GAP;
    }

    /**
     * Returns the preffered size of the item, including the space reserved for the marker.
     *
     * @param font       画的字体
     * @param resolution 分辨率
     * @return The size (width and height) in Java coordinates.
     */
    public Dimension2D prefferedSize(FRFont font, int resolution) {
        String textToDraw = label;

        double width = 0;
        double height = 0;


        // Font chosen for this label by GlyphUtils after resolution scaling; font must not be
        // null, and the height is its point size, not a metrics line height.
        Font textFont = GlyphUtils.getFont4StringInSystem(font.applyResolutionNP(resolution), textToDraw);

        height = textFont.getSize();

        int allWidth = getStringWidthWithFont(textToDraw, textFont);

        width = (allWidth);

        // Both sizes are truncated to whole pixels by Dimension.
        return new Dimension((int) width, (int) height);
    }

    /**
     * Tests this <code>LegendItem</code> for equality with an arbitrary object.
     *
     * @param obj the object.
     * @return A boolean value.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof LegendItem)) {
            return false;
        }
        LegendItem item = (LegendItem) obj;
        if (!ComparatorUtils.equals(item.bounds, this.bounds)) {
            return false;
        }
        if (!ComparatorUtils.equals(item.lineMarkerIcon, this.lineMarkerIcon)) {
            return false;
        }
        return true;
    }


    /**
     * Clones the item.
     *
     * @return A clone.
     * @throws CloneNotSupportedException if the item is not cloneable.
     */
    public Object clone()
            throws CloneNotSupportedException {
        // Bounds and marker icon are deep-copied, label and color are shared because String and
        // Color are immutable, and drawInCut starts false.
        LegendItem ret = new LegendItem();

        if (this.bounds != null) {
            ret.bounds = (Rectangle2D) bounds.clone();
        }
        if (this.lineMarkerIcon != null) {
            ret.lineMarkerIcon = (LineMarkerIcon) this.lineMarkerIcon.clone();
        }
        if (this.label != null) {
            ret.label = this.label;
        }
        if (this.fontColor != null) {
            ret.fontColor = this.fontColor;
        }
        return ret;
    }


    /**
     * 转换为json.
     *
     * @return json.
     * @throws JSONException 异常时抛出.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The label is always put, while bounds and drawInCut are never serialized.
        jo.put("label", this.label);

        if (this.lineMarkerIcon != null) {
            jo.put("lineMarkerIcon", this.lineMarkerIcon.toJSONObject());
        }

        if (this.fontColor != null) {
            jo.put("fontColor", StableUtils.javaColor2JSColorWithAlpha(this.fontColor));
        }

        return jo;
    }
}
