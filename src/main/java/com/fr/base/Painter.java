package com.fr.base;

import com.fr.stable.xml.XMLable;

import java.awt.Graphics;

/**
 * A value that paints itself in a cell.
 */
public interface Painter extends XMLable {

	/**
	 * 在(0, 0, width, height)中画
	 *
	 * @param g          画笔
	 * @param width      宽度
	 * @param height     高度
	 * @param resolution 分辨率
	 * @param style      单元格的样式
	 */
	public void paint(Graphics g, int width, int height, int resolution, Style style);
}
