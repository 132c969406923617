/*
 * Draws its text rotated by the text attribute's angle in degrees, shifting the drawing origin so
 * the rotated text stays within its bounds.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.TextAttr;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * 按文本属性旋转绘制的文本Glyph.
 */
public class RotatedTextGlyph extends TextGlyph {
    private static final long serialVersionUID = -3597929707303851528L;

    /**
     * 构造函数
     */
    public RotatedTextGlyph() {

    }

    /**
     * 构造函数
     *
     * @param text 文本
     * @param ta   文本属性
     */
    public RotatedTextGlyph(String text, TextAttr ta) {
        this.text = text;
        this.textAttr = ta;
    }

    /**
     * 绘制
     *
     * @param g   画笔
     * @param pos 时间索引
     */
    public void draw(Graphics g, int pos) {
        if (getBounds() == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // With no text attribute the rotation is 0, so the text is drawn unrotated at the bounds
        // corner.
        int rotation = 0;
        if (this.textAttr != null) {
            rotation = this.textAttr.getRotation();
        }
        double pi = (rotation * Math.PI) / 180;
        double moveX = 0d, moveY = 0d;
        // For a positive angle the origin moves right by sin·height; example: 30° with height 20
        // gives moveX 10. Otherwise moveY = sin·width; example: -30° with width 40 gives -20, and
        // subtracting it moves the origin 20 down.
        if (rotation > 0) {
            moveX = Math.sin(pi) * getBounds().getHeight();
        } else {
            moveY = Math.sin(pi) * getBounds().getWidth();
        }
        g2d.translate(getBounds().getX() + moveX, getBounds().getY() - moveY);
        g2d.rotate(pi);
        sharedDraw(g2d, pos);
        // Rotation and translation are undone in reverse order, so the Graphics transform is
        // restored.
        g2d.rotate(-pi);
        g2d.translate(-getBounds().getX() - moveX, -getBounds().getY() + moveY);
    }

}
