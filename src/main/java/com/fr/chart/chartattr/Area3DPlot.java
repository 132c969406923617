/*
 * Adds a projection, a depth and a series spacing to the area plot and passes them to a 3D area
 * glyph when the plot glyph is built. Trend lines are never supported here, stacked or not. The
 * XML reuses the area plot's body inside one CategoryPlot element and adds an Attr3D child and a
 * projection element. readXML lets the superclass see each child first, then picks up its own
 * tags.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.Area3DPlotGlyph;
import com.fr.chart.chartglyph.Plot3D;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 三维面积图: 面积图加上投影, 厚度(-1为按投影算)与系列间隔.
 */
public class Area3DPlot extends AreaPlot implements Plot3D {
	private static final long serialVersionUID = 4263010781735318712L;

	private Projection projection = new Projection();
	/**
	 * -1 is the default and is left out of the XML, so reading an Attr3D element without deep
	 * restores -1.
	 */
	private int deep = -1;
	private double seriesIntervalPercent = 0;

	public Area3DPlot() {
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public int getDeep() {
		return deep;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}

	public double getSeriesIntervalPercent() {
		return seriesIntervalPercent;
	}

	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	/**
	 * 三维面积图没有趋势线
	 */
	public boolean isSupportTrendLine() {
		return false;
	}

	public boolean is3D() {
		return true;
	}

	public PlotGlyph createPlotGlyph(ChartData chartData) {
		Area3DPlotGlyph glyph = new Area3DPlotGlyph();
		// Plot attributes are installed before the axis glyphs, in the same order AreaPlot uses.
		install4PlotGlyph(glyph, chartData);
		installAxisGlyph(glyph, chartData);
		return glyph;
	}

	public void install4PlotGlyph(Area3DPlotGlyph glyph, ChartData chartData) {
		// The area settings such as isCurve are installed first, then the three 3D values are
		// added.
		super.install4PlotGlyph(glyph, chartData);
		glyph.setProjection(projection);
		glyph.setDeep(deep);
		glyph.setSeriesIntervalPercent(seriesIntervalPercent);
	}

	public boolean matchPlotType(Plot plot) {
		return plot instanceof Area3DPlot;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr3D".equals(tagName)) {
				// An Attr3D element without seriesIntervalPercent resets it to 0.
				this.seriesIntervalPercent = reader.getAttrAsDouble("seriesIntervalPercent", 0);
				this.deep = reader.getAttrAsInt("deep", -1);
			} else if (Projection.XML_TAG.equals(tagName)) {
				this.projection = (Projection) reader.readXMLObject(new Projection());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CategoryPlot");
		// writeAreaXML writes the area content without an outer tag, so the 3D children end up in
		// the same CategoryPlot element.
		writeAreaXML(writer);
		writer.startTAG("Attr3D").attr("seriesIntervalPercent", seriesIntervalPercent);
		if (deep != -1) {
			writer.attr("deep", deep);
		}
		writer.end();
		if (projection != null) {
			projection.writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		Area3DPlot cloned = (Area3DPlot) super.clone();
		if (projection != null) {
			// Only the projection needs copying; deep and seriesIntervalPercent are primitives.
			cloned.projection = (Projection) projection.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		// The type is checked first, then AreaPlot.equals, which also compares isCurve, and then
		// the 3D fields.
		return obj instanceof Area3DPlot && super.equals(obj) && ((Area3DPlot) obj).deep == deep
				&& ((Area3DPlot) obj).seriesIntervalPercent == seriesIntervalPercent
				&& ComparatorUtils.equals(((Area3DPlot) obj).projection, projection);
	}
}
