/*
 * Has no setters: the constructor fixes the clip rectangle, the paint rectangle and the value
 * before splitting. Any of the three may be null.
 */
package com.fr.report.cell.cellattr;

import java.awt.Rectangle;

/**
 * 被分页截断的单元格在这一页上怎么画: 内容的裁剪区域, 画的位置和大小(相对格子), 以及截断前的值.
 * 没有的项为null, 这时按整个格子画.
 */
public class BrokenCellInfo implements java.io.Serializable {

	private Rectangle clipInfo;
	private Rectangle paintInfo;
	private Object oriValue;

	public BrokenCellInfo(Rectangle clipInfo, Rectangle paintInfo, Object oriValue) {
		this.clipInfo = clipInfo;
		this.paintInfo = paintInfo;
		this.oriValue = oriValue;
	}

	public Rectangle getClipInfo() {
		return clipInfo;
	}

	public Rectangle getPaintInfo() {
		return paintInfo;
	}

	public Object getOriValue() {
		return oriValue;
	}
}
