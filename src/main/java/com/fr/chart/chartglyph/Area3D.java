/*
 * One series of a 3D area chart. It reuses the FoldLine3D drawing and adds a front face: the
 * series polygon projected at this glyph's z, filled with a brightened copy of the series colour.
 * getShape joins that front face with the parent's shape, and equality defers to the parent alone.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * <p>3D区域图的每个数据序列</p>
 *
 */
public class Area3D extends FoldLine3D {
	
	private static final long serialVersionUID = 4316089814981343932L;
	public Area3D (double z, double depth) {
		super(z, depth);
	}

	/**
	 * 画图
	 * @param g 画笔
	 * @param drawTime 绘制次数
	 */
	public void draw(Graphics g, int drawTime) {
		// The series colour is swapped for its brighter() variant only while the front face is
		// painted, then put back, so the stored colour ends unchanged. When the series colour is
		// null, the face is painted with no swap.
		super.draw(g, drawTime);
		Color brighter = null;
		if (this.getColorInfo() != null && this.getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
			brighter = this.getColorInfo().getSeriesAttrColor().getSeriesColor();
			this.getColorInfo().getSeriesAttrColor().setSeriesColor(brighter.brighter());
		}
		this.getColorInfo().paint(g, this.getFrontArea());
		if (brighter != null) {
			this.getColorInfo().getSeriesAttrColor().setSeriesColor(brighter);
		}
		
	}
	
	/**
	 * 获取前面部分的填充面积
	 * @return 前面部分的填充区域形状
	 */
	private GeneralPath getFrontArea() {
		GeneralPath path = new GeneralPath();
		// Each stored 2D point is projected at depth getZ(). The first point moves the pen and the
		// rest add lines, and closing joins the last back to the first; an empty point list yields
		// an empty path.
		for (int i = 0; i < this.getPoint_list().size(); i++) {
			Point2D point = this.getProjection().projectee(((Point2D)this.getPoint_list().get(i)).getX(), ((Point2D)this.getPoint_list().get(i)).getY(), this.getZ());
			if (i == 0) {
				path.moveTo((float)point.getX(), (float)point.getY());
			} else {
				path.lineTo((float)point.getX(), (float)point.getY());
			}
		}
		if (this.getPoint_list().size() > 0) {
			path.closePath();
		}
		return path;
	}
	

	/**
	 * 获取区域形状
	 * @return 区域形状
	 */
	public Shape getShape() {
		GeneralPath path = getFrontArea();
		// Appending without connecting keeps the front face and the parent shape as separate
		// subpaths of one path.
		path.append(super.getShape(), false);
		return path;
	}

	/**
	 * 两个Area相同的条件:父类相同
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Area3D) {
			if (super.equals(obj)) {
				
				return true;
			}
		}
		return false;
	}
}
