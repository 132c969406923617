package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.Result;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * General glyph.
 * 提供了一些基本的属性
 */
public abstract class GeneralGlyph implements Glyph {

    private static final long serialVersionUID = 4345757209449259564L;

    /**
     * Every glyph starts with a default info, and the accessors below delegate to it without a
     * null check.
     */
    private GeneralInfo info = new GeneralInfo();

    /**
     * Sets general info.
     *
     * @param info The general info.
     */
    public void setGeneralInfo(GeneralInfo info) {
        // The info is kept by reference, so later changes to it show up in this glyph.
        this.info = info;
    }

    public GeneralInfo getGeneralInfo() {
        return this.info;
    }

    /**
     * Returns background.
     *
     * @return The background.
     */
    public Background getBackground() {
        return info.getBackground();
    }

    /**
     * Sets the background
     *
     * @param bg The specified background.
     */
    public void setBackground(Background bg) {
        info.setBackground(bg);
    }

    /**
     * Returns the alpha value.
     *
     * @return the alpha value.
     */
    public float getAlpha() {
        return info.getAlpha();
    }

    /**
     * Sets the alpha value.
     *
     * @param a the alpha value.
     */
    public void setAlpha(float a) {
        info.setAlpha(a);
    }

    /**
     * Returns the border color.
     *
     * @return the border color.
     */
    public Color getBorderColor() {
        return info.getBorderColor();
    }

    /**
     * Sets the border color.
     *
     * @param c The border color.
     */
    public void setBorderColor(java.awt.Color c) {
        info.setBorderColor(c);
    }

    /**
     * Returns the border style.
     *
     * @return the border style.
     */
    public int getBorderStyle() {
        return info.getBorderStyle();
    }

    /**
     * Sets the border style.
     *
     * @param bs the border style
     */
    public void setBorderStyle(int bs) {
        info.setBorderStyle(bs);
    }

    /**
     * 处理条件属性
     * 上层Info保存collection里默认的Style，需要通过deal方法处理，才能显示真实面貌显示
     *
     * @param cc     条件属性集合
     * @param result 筛选结果
     * @param colors 颜色数据
     */
    public void dealCondition(ConditionCollection cc, Result result, Color[] colors) {
        // The info holds the default style, and the collection overwrites its attributes to match
        // the conditions that apply to result.
        cc.changeStyleConditionWithInfo(info, result, colors);
    }

    // 处理条件属性时用于展现系列色的背景属性类
    static Class attrBackgroundClass;

    public void dealConditionWithSeriesColor(ConditionCollection cc, Result result, Color[] colors) {
        // The AttrBackground class is looked up by name once and cached in a static field. The
        // lookup order is the condition matched by result, then the collection's default, then,
        // only for a DataPoint, a new one built from its category index and colors.
        DataSeriesCondition dataSeriesCondition = cc.getAttrByResult(result).getExisted(attrBackgroundClass == null ? attrBackgroundClass = classForName("com.fr.chart.base.AttrBackground") : attrBackgroundClass);
        if (dataSeriesCondition == null) {//如果没有采用全局
            dataSeriesCondition = cc.getDefaultAttr().getExisted(attrBackgroundClass == null ? attrBackgroundClass = classForName("com.fr.chart.base.AttrBackground") : attrBackgroundClass);
            if (dataSeriesCondition == null && result instanceof DataPoint) {  //如果全局的也没有
                DataPoint dp = ((DataPoint) result);
                dataSeriesCondition = ConditionAttrFactory.createConditionAttr(attrBackgroundClass == null ? attrBackgroundClass = classForName("com.fr.chart.base.AttrBackground") : attrBackgroundClass, dp.getCategoryIndex(), colors);
            }
        }
        // When no step yields a condition, null is passed on as the background attribute.
        info.changeStyleAttrBackground((AttrBackground) dataSeriesCondition);
    }

    public boolean isRoundBorder() {
        return info.isRoundBorder();
    }

    public void setRoundBorder(boolean round) {
        info.setRoundBorder(round);
    }

    public abstract Shape getOutline4Fill();

    /**
     * 绘制图形
     * <p>
     * @param g 画布
     * @param page 页数(未使用)
     */
    public void draw(Graphics g, int page) {
        paint(g);
    }

    /**
     * Paints the glyph for background.
     */
    protected void paint(Graphics g) {
        // A null outline draws nothing and leaves the graphics state untouched.
        Shape s = getOutline4Fill();
        if (s == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        //保存最原始的
        Composite composite = g2d.getComposite();
        Paint BGPaint = g2d.getPaint();
        //图表随Alpha变化
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getAlpha());
        g2d.setComposite(ac);
        // 根据背景paintshape画背景
        paintBackground(g2d, s);
        // 根据属性paintshape画边框
        paintBorder(g2d, s);
        //还原
        g2d.setComposite(composite);
        g2d.setPaint(BGPaint);
    }

    /**
     * 渲染背景
     *
     * @param g2d 画布
     * @param s   形状
     */
    private void paintBackground(Graphics2D g2d, Shape s) {
        if (this.getBackground() != null) {
            this.getBackground().paint(g2d, s);
        }
    }

    /**
     * 渲染边框
     *
     * @param g2d 画布
     * @param s   形状
     */
    private void paintBorder(Graphics2D g2d, Shape s) {
        int borderStyle = this.getBorderStyle();
        Color borderColor = this.getBorderColor();
        // A border style of 0 or a missing color draws no border at all.
        if (borderStyle == 0 || borderColor == null) {
            return;
        }
        Stroke stroke = g2d.getStroke();
        g2d.setStroke(GraphHelper.getStroke(borderStyle));
        g2d.setPaint(borderColor);
        g2d.draw(s);
        g2d.setStroke(stroke);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // When info is null, the JSON has no "info" key.
        if (this.info != null) {
            jo.put("info", info.toJSONObject());
        }
        return jo;
    }

    /**
     * 判断是否相等
     *
     * @param o 另一图形
     * @return 相等返回true
     */
    public boolean equals(Object o) {
        // Only info is compared, so glyphs of different subclasses with equal info count as equal.
        return o instanceof GeneralGlyph && ComparatorUtils.equals(((GeneralGlyph) o).info, info);
    }

    public Object clone() throws CloneNotSupportedException {
        // The info is deep-copied so that style changes on the clone do not reach the source
        // glyph.
        GeneralGlyph gg = (GeneralGlyph) super.clone();
        if (info != null) {
            gg.info = (GeneralInfo) info.clone();
        }
        return gg;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an Error, so it can be called inside the
            // field-caching expressions without a try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
