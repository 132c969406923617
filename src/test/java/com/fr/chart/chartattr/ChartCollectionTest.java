package com.fr.chart.chartattr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.Formula;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ChartCollectionTest {

	/**
	 * A column chart built from data is painted: the first series takes the first palette colour,
	 * and raising one of its values makes its bars cover more pixels.
	 */
	@Test
	public void columnChartIsPaintedFromItsData() {
		// The second series keeps the value axis at 0 to 30 in both pictures.
		int low = countFirstSeriesPixels(new Object[][]{{"10", "10"}, {"30", "30"}});
		int high = countFirstSeriesPixels(new Object[][]{{"10", "30"}, {"30", "30"}});
		assertTrue("no bar painted", low > 50);
		assertTrue("a value of 30 must paint a taller bar than 10", high > low * 3 / 2);
	}

	private static int countFirstSeriesPixels(Object[][] values) {
		ChartCollection cc = new ChartCollection(ChartFactory.createColumnChart());
		NormalChartData data = new NormalChartData(new Object[]{"A", "B"}, new Object[]{"S1", "S2"}, values);
		ChartPainter painter = cc.createChartPainterWithChartData(data, Calculator.createCalculator(), 400, 300);
		assertEquals(1, painter.getGlyphCount());
		BufferedImage image = (BufferedImage) painter.toImage(400, 300, 96);
		return countColour(image, ChartConstants.CHART_COLOR_ARRAY[0], 0, image.getWidth());
	}

	private static int countColour(BufferedImage image, Color colour, int fromX, int toX) {
		int count = 0;
		for (int x = fromX; x < toX; x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = new Color(image.getRGB(x, y), true);
				if (c.getAlpha() > 200 && Math.abs(c.getRed() - colour.getRed()) < 40
						&& Math.abs(c.getGreen() - colour.getGreen()) < 40 && Math.abs(c.getBlue() - colour.getBlue()) < 40) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * An area chart that joins over missing values still paints when its first value is missing.
	 */
	@Test
	public void areaChartWithFirstValueMissingIsPainted() {
		AreaPlot plot = new AreaPlot();
		plot.setNullValueBreak(false);
		ChartCollection cc = new ChartCollection(new Chart(plot));
		NormalChartData data = new NormalChartData(new Object[]{"A", "B", "C"}, new Object[]{"S1"}, new Object[][]{{null, "10", "20"}});
		ChartPainter painter = cc.createChartPainterWithChartData(data, Calculator.createCalculator(), 400, 300);
		BufferedImage image = (BufferedImage) painter.toImage(400, 300, 96);
		assertTrue("no area painted", countColour(image, ChartConstants.CHART_COLOR_ARRAY[0], 0, image.getWidth()) > 50);
	}

	/**
	 * The report-data definition of a collection survives writing and reading the template XML.
	 */
	@Test
	public void definitionSurvivesXMLRoundTrip() {
		ChartCollection cc = new ChartCollection(ChartFactory.createColumnChart());
		NormalReportDataDefinition definition = new NormalReportDataDefinition();
		definition.setCategoryName(new Formula("=A1"));
		definition.add(new SeriesDefinition("Sales", new Formula("=B1")));
		definition.setTopCate(3);
		cc.setFilterDefinition(definition);

		// The collection writes its charts and definition straight into the wrapper element.
		String xml = GeneralXMLTools.writeXMLableAsString(cc);
		ChartCollection read = (ChartCollection) GeneralXMLTools.readStringAsXMLable(xml, new ChartCollection());
		assertEquals(1, read.getChartCount());
		assertEquals(definition, read.getFilterDefinition());
	}

	/**
	 * A chart read back from the template XML keeps its plot and its title.
	 */
	@Test
	public void chartKeepsItsPlotAndTitleThroughXML() {
		Chart chart = ChartFactory.createColumnChart();
		chart.setTitle(new Title("Sales"));
		String xml = GeneralXMLTools.writeXMLableAsString(new ChartCollection(chart));
		Chart read = ((ChartCollection) GeneralXMLTools.readStringAsXMLable(xml, new ChartCollection())).getChart(0);
		assertEquals(chart.getPlot(), read.getPlot());
		assertEquals("Sales", read.getTitle().getTextObject());
	}

	/**
	 * A show unit saved as a number that is none of the named units is read back as written.
	 */
	@Test
	public void aNumericShowUnitIsReadBack() {
		Chart chart = ChartFactory.createColumnChart();
		((NumberAxis) chart.getPlot().getyAxis()).setShowUnit("1000000");
		String xml = GeneralXMLTools.writeXMLableAsString(new ChartCollection(chart));
		Chart read = ((ChartCollection) GeneralXMLTools.readStringAsXMLable(xml, new ChartCollection())).getChart(0);
		assertEquals("1000000", ((NumberAxis) read.getPlot().getyAxis()).getShowUnit());
	}

	/**
	 * A chart's shadow and outer light are read back from the template XML.
	 */
	@Test
	public void chartKeepsItsShadowAndOuterLightThroughXML() {
		Chart chart = ChartFactory.createColumnChart();
		chart.setShadow(new Shadow());
		chart.setOutLight(new OuterLight());
		String xml = GeneralXMLTools.writeXMLableAsString(new ChartCollection(chart));
		Chart read = ((ChartCollection) GeneralXMLTools.readStringAsXMLable(xml, new ChartCollection())).getChart(0);
		assertEquals(chart.getShadow(), read.getShadow());
		assertEquals(chart.getOutLight(), read.getOutLight());
	}
}
