/*
 * Tests ConditionCollection: its default attributes and its custom renderer types are written to
 * XML and read back, and a series with no colour of its own takes one from a palette.
 */
package com.fr.chart.chartglyph;

import static org.junit.Assert.assertEquals;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.SimpleResult;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

import org.junit.Test;

public class ConditionCollectionTest {

	@Test
	public void defaultAttributesSurviveXMLRoundTrip() {
		ConditionCollection cc = new ConditionCollection();
		// Three conditions of different types go on the default attribute, and the round trip has
		// to keep each of them.
		cc.getDefaultAttr().addDataSeriesCondition(new AttrColor(Color.red));
		cc.getDefaultAttr().addDataSeriesCondition(new AttrAlpha(0.5f));
		cc.getDefaultAttr().addDataSeriesCondition(new AttrMarkerType(Marker.NullMarker));

		String xml = GeneralXMLTools.writeXMLableAsString(cc);
		// The one-element array lets the anonymous reader hand the collection out. It stays null
		// if no child with XML_TAG is met.
		final ConditionCollection[] read = new ConditionCollection[1];
		GeneralXMLTools.readStringAsXMLable(xml, new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && ConditionCollection.XML_TAG.equals(reader.getTagName())) {
					read[0] = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
				}
			}
		});
		assertEquals(cc, read[0]);
		// Checks the alpha on its own, with a tolerance of 0.
		assertEquals(0.5f, ((AttrAlpha) read[0].getDataSeriesCondition(AttrAlpha.class, 0)).getAlpha(), 0);
	}

	/**
	 * A series without its own colour takes the palette colour of its index, cycling.
	 */
	@Test
	public void missingColourComesFromThePalette() {
		ConditionCollection cc = new ConditionCollection();
		Color[] palette = new Color[]{Color.red, Color.blue};
		// Index 3 in a palette of 2 wraps to 3 % 2 = 1, which is blue.
		AttrColor color = (AttrColor) cc.getDataSeriesCondition(AttrColor.class, new SimpleResult(3), palette);
		assertEquals(Color.blue, color.getSeriesColor());
	}

	/**
	 * A custom chart's area series is read back as an area and its stacked line as a line.
	 */
	@Test
	public void customRendererKeepsItsChartTypeThroughXML() {
		ConditionCollection cc = new ConditionCollection();
		cc.addConditionAttr(new CustomAttr(ChartConstants.AREA_RENDERER));
		cc.addConditionAttr(new CustomAttr(ChartConstants.LINE_STACK));
		String xml = GeneralXMLTools.writeXMLableAsString(cc);
		// Unlike the first test, the collection here is read straight from the written XML.
		ConditionCollection read = (ConditionCollection) GeneralXMLTools.readStringAsXMLable(xml, new ConditionCollection());
		// The types do not come back as written: AREA_RENDERER is read as AREA_STACK and
		// LINE_STACK as LINE_RENDERER.
		assertEquals(ChartConstants.AREA_STACK, ((CustomAttr) read.getConditionAttr(0)).getRenderer());
		assertEquals(ChartConstants.LINE_RENDERER, ((CustomAttr) read.getConditionAttr(1)).getRenderer());
	}
}
