/*
 * Holds the top, left, bottom and right margins as UNIT values; the default constructor sets all
 * four to 0 mm, and equality compares the four sides one by one.
 */
package com.fr.base;

import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * 描述Margin，存储上下左右的边界尺寸
 */
public class Margin implements Cloneable, Serializable {
    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    public Margin() {
        this(new MM(0.0F), new MM(0.0F), new MM(0.0F), new MM(0.0F));
    }

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.setTop(top);
        this.setLeft(left);
        this.setBottom(bottom);
        this.setRight(right);
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin that = (Margin)obj;
        // Assumes all four sides of both margins are non-null, since each side is compared with
        // equals.
        return this.getTop().equals(that.getTop()) && this.getLeft().equals(that.getLeft())
            && this.getBottom().equals(that.getBottom()) && this.getRight().equals(that.getRight());
    }
    
    

    /**
     * 克隆
     * @return 返回Margin对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares the same four UNIT objects; replacing a side
        // with a setter on either margin does not affect the other.
        return super.clone();
    }

}
