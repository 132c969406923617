/*
 * Glyph that wraps a single java.awt Shape, uses that shape as its fill outline, offers no
 * selectable children, and takes the shape into account for equality.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;

import java.awt.Shape;
import java.util.Collections;
import java.util.Iterator;

/**
 * 标准的形状Glyph.
 */
public class ShapeGlyph extends GeneralGlyph {

    private static final long serialVersionUID = 2660521209361595133L;

    /**
     * May be null when the no-argument constructor is used and no shape is set.
     */
    private Shape shape;


    /**
     * 构造函数
     */
    public ShapeGlyph() {

    }

    /**
     * 构造函数
     *
     * @param shape 形状
     */
    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    /**
     * 设置形状
     *
     * @param shape 形状
     */
    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * 返回形状
     *
     * @return 形状
     */
    public Shape getShape() {
        return shape;
    }

    /**
     * Fill outline is the shape itself, so backgrounds paint exactly this shape.
     */
    public Shape getOutline4Fill() {
        return this.getShape();
    }

    /**
     * 可选子结点
     *
     * @return 结点迭代器
     */
    public Iterator selectableChildren() {
        // A shape glyph never exposes selectable children.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * 判等
     *
     * @param obj 另外一个对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        // Equal only when the parent state matches and the two shapes compare equal through
        // ComparatorUtils.
        return obj instanceof ShapeGlyph
                && super.equals(obj)
                && ComparatorUtils.equals(((ShapeGlyph) obj).shape, shape);
    }

}
