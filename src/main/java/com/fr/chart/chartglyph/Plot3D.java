/*
 * Adds an int depth value to the projection accessors of Object3D.
 */
package com.fr.chart.chartglyph;

/**
 * 立体的绘图区属性: 投影与厚度.
 */
public interface Plot3D extends Object3D {

	public int getDeep();

	public void setDeep(int deep);
}
