package com.fr.chart.chartglyph;

/**
 * 立体的绘图区图元: 投影, 厚度(-1 为按基准厚度算出)与基准厚度.
 */
public interface Plot3DGlyph extends Object3D {

	/**
	 * Implementers add a base thickness to the projection and thickness.
	 */
	public int getDeep();

	public void setDeep(int deep);

	public int getDeepBase();
}
