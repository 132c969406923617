/*
 * Holds the color and line style of six lines for a cell range: the four outer edges plus the
 * inner vertical and horizontal lines. The two summary methods treat a style of 0 as unset and
 * reduce the outer edges, or the inner lines, to one style only when every line in that group is
 * set. All values are plain fields with getters and setters, and equals compares every color and
 * style.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.io.Serializable;

public class CellBorderStyle implements Cloneable, Serializable {
    /**
     * Every color starts as black and every style as 0, the value the summary methods read as
     * unset.
     */
    private Color topColor = Color.BLACK;
    private int topStyle = 0;

    private Color leftColor = Color.BLACK;
    private int leftStyle = 0;

    private Color bottomColor = Color.BLACK;
    private int bottomStyle = 0;

    private Color rightColor = Color.BLACK;
    private int rightStyle = 0;

    private Color verticalColor = Color.BLACK;
    private int verticalStyle = 0;

    private Color horizontalColor = Color.BLACK;
    private int horizontalStyle = 0;

    /**
     * Returns the top style when all four outer styles are non-zero, else 0. The four need not
     * match: top 1, left 2, bottom 3 and right 4 still return 1.
     */
    public int getOuterBorderStyle() {
        if (getTopStyle() != 0 &&
            getBottomStyle() != 0 &&
            getLeftStyle() != 0 &
            getRightStyle() != 0) {
            return getTopStyle();
        } else {
            return 0;
        }
    }

    /**
     * Returns the vertical style when both inner styles are non-zero, else 0; vertical 2 with
     * horizontal 0 gives 0.
     */
    public int getInnerBorder() {
        if (getVerticalStyle() != 0 &&
            getHorizontalStyle() != 0) {
            return getVerticalStyle();
        } else {
            return 0;
        }
    }

    public CellBorderStyle() {

    }

    /**
     * Takes each line as a color and style pair in the order top, left, bottom, right, vertical,
     * horizontal, and stores colors as given, including null.
     */
    public CellBorderStyle(Color topColor, int topStyle, Color leftColor, int leftStyle,
                           Color bottomColor, int bottomStyle, Color rightColor, int rightStyle,
                           Color verticalColor, int verticalStyle, Color horizontalColor, int horizontalStyle) {
        this.topColor = topColor;
        this.topStyle = topStyle;
        this.leftColor = leftColor;
        this.leftStyle = leftStyle;
        this.bottomColor = bottomColor;
        this.bottomStyle = bottomStyle;
        this.rightColor = rightColor;
        this.rightStyle = rightStyle;
        this.verticalColor = verticalColor;
        this.verticalStyle = verticalStyle;
        this.horizontalColor = horizontalColor;
        this.horizontalStyle = horizontalStyle;
    }

    /**
     * 获取顶线的颜色
     * @return 顶线的颜色
     */
    public Color getTopColor() {
        return topColor;
    }

    /**
     * 设置顶线颜色
     * @param topColor 顶线颜色
     */
    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    /**
     * 获取顶线的风格
     * @return 顶线的风格
     */
    public int getTopStyle() {
        return topStyle;
    }

    /**
     * 设置顶线的风格
     * @param topStyle 顶线的风格
     */
    public void setTopStyle(int topStyle) {
        this.topStyle = topStyle;
    }

    /**
     * 获取左线的颜色
     * @return 左线的颜色
     */
    public Color getLeftColor() {
        return leftColor;
    }

    /**
     * 设置左线的颜色
     * @param leftColor 左线的颜色
     */
    public void setLeftColor(Color leftColor) {
        this.leftColor = leftColor;
    }

    /**
     * 获取左线的风格
     * @return 左线的风格
     */
    public int getLeftStyle() {
        return leftStyle;
    }

    /**
     * 设置左线的风格
     * @param leftStyle 左线的风格
     */
    public void setLeftStyle(int leftStyle) {
        this.leftStyle = leftStyle;
    }

    /**
     * 获取底线的颜色
     * @return 底线的颜色
     */
    public Color getBottomColor() {
        return bottomColor;
    }

    /**
     * 设置底线的颜色
     * @param bottomColor 底线的颜色
     */
    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }

    /**
     * 获取底线的风格
     * @return 底线的风格
     */
    public int getBottomStyle() {
        return bottomStyle;
    }

    /**
     * 设置底线的风格
     * @param bottomStyle 底线的风格
     */
    public void setBottomStyle(int bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    /**
     * 获取右线的颜色
     * @return 右线的颜色
     */
    public Color getRightColor() {
        return rightColor;
    }

    /**
     * 设置右线的颜色
     * @param rightColor 右线的颜色
     */
    public void setRightColor(Color rightColor) {
        this.rightColor = rightColor;
    }

    /**
     * 获取右线的风格
     * @return 右线的风格
     */
    public int getRightStyle() {
        return rightStyle;
    }

    /**
     * 设置右线的风格
     * @param rightStyle 右线的风格
     */
    public void setRightStyle(int rightStyle) {
        this.rightStyle = rightStyle;
    }

    /**
     * 获取垂直内线的颜色
     * @return 获取垂直内线的颜色
     */
    public Color getVerticalColor() {
        return verticalColor;
    }

    /**
     * 获取垂直内线的风格
     * @return 获取垂直内线的风格
     */
    public int getVerticalStyle() {
        return verticalStyle;
    }

    /**
     * 设置垂直内线的颜色
     * @param verticalColor 垂直内线的颜色
     */
    public void setVerticalColor(Color verticalColor) {
        this.verticalColor = verticalColor;
    }

    /**
     * 设置垂直内线的风格
     * @param verticalStyle 垂直内线的风格
     */
    public void setVerticalStyle(int verticalStyle) {
        this.verticalStyle = verticalStyle;
    }

    /**
     * 获取水平内线的颜色
     * @return 获取水平内线的颜色
     */
    public Color getHorizontalColor() {
        return horizontalColor;
    }

    /**
     * 设置水平内线的颜色
     * @param horizontalColor 水平内线的颜色
     */
    public void setHorizontalColor(Color horizontalColor) {
        this.horizontalColor = horizontalColor;
    }

    /**
     * 获取水平内线的风格
     * @return 获取水平内线的风格
     */
    public int getHorizontalStyle() {
        return horizontalStyle;
    }

    /**
     * 设置水平内线的风格
     * @param horizontalStyle 水平内线的风格
     */
    public void setHorizontalStyle(int horizontalStyle) {
        this.horizontalStyle = horizontalStyle;
    }

    public boolean equals(Object o) {
        // A null argument fails the instanceof test and gives false.
        if (!(o instanceof CellBorderStyle)) {
            return false;
        } else {
            CellBorderStyle cs = (CellBorderStyle) o;
            // All twelve values must match: styles are compared with != and colors through
            // ComparatorUtils.equals, and the first mismatch decides.
            if ((getTopStyle() != cs.getTopStyle()) ||
                !ComparatorUtils.equals(getTopColor(), cs.getTopColor()) ||
                (getLeftStyle() != cs.getLeftStyle()) ||
                !ComparatorUtils.equals(getLeftColor(), cs.getLeftColor()) ||
                (getBottomStyle() != cs.getBottomStyle()) ||
                !ComparatorUtils.equals(getBottomColor(), cs.getBottomColor()) ||
                (getRightStyle() != cs.getRightStyle()) ||
                !ComparatorUtils.equals(getRightColor(), cs.getRightColor()) ||
                (getVerticalStyle() != cs.getVerticalStyle()) ||
                !ComparatorUtils.equals(getVerticalColor(), cs.getVerticalColor()) ||
                (getHorizontalStyle() != cs.getHorizontalStyle()) ||
                !ComparatorUtils.equals(getHorizontalColor(), cs.getHorizontalColor())) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * A field-by-field copy. The copy shares the same Color objects, and java.awt.Color has no
     * setters.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
