/*
 * Declares the projection accessors for glyphs drawn in 3D, such as Pie3DPlotGlyph.
 */
package com.fr.chart.chartglyph;

/**
 * 按投影画成立体的对象.
 */
public interface Object3D {

	public Projection getProjection();

	public void setProjection(Projection projection);
}
