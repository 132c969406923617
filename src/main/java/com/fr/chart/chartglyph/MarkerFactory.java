/*
 * Keeps one lazily built registry of marker prototypes keyed by marker type, and hands out clones
 * so callers never change a shared instance. createMarker, getMarkerArray and markerIndex2String
 * all go through getMarkers, so the first call of any of them fills the registry. readMarker and
 * writeMarker turn a marker into a Marker XML element and back: the writer stores the class name,
 * size and background, and the reader picks a class by the suffix of that name. A null marker is
 * written as class "null" and read back as null.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public class MarkerFactory {
	
	/**
	 * Null until getMarkers first runs; after that it holds exactly the nineteen prototypes put
	 * there, and nothing else adds to it.
	 */
	private static ListMap MARKERS = null;
	
	/**
	 * Builds the registry on first use and returns the same instance on every later call; the
	 * prototypes stored here are only ever cloned, never handed out.
	 */
	private static ListMap getMarkers() {
		if (MARKERS != null) {
			return MARKERS;
		}

		MARKERS = new ListMap();

		MARKERS.put(Marker.RoundMarker, new RoundMarker());
		MARKERS.put(Marker.RoundFilledMarker, new RoundFilledMarker());
		MARKERS.put(Marker.SquareFilledMarker, new SquareFilledMarker());
		MARKERS.put(Marker.TriangleFilledMarker, new TriangleFilledMarker());
		MARKERS.put(Marker.DiamondFilledMarker, new DiamondFilledMarker());
		
		MARKERS.put(Marker.CrossMarker, new CrossMarker());
		MARKERS.put(Marker.PlusSignMarker, new PlusSignMarker());
		MARKERS.put(Marker.CircleFilledMarker, new CircleFilledMarker());
		MARKERS.put(Marker.MinusSignMarker, new MinusSignMarker());
		MARKERS.put(Marker.DiamondMarker, new DiamondMarker());
		
		MARKERS.put(Marker.SquareMarker, new SquareMarker());
		MARKERS.put(Marker.TriangleMarker, new TriangleMarker());
		MARKERS.put(Marker.CircleMarker, new CircleMarker());
		MARKERS.put(Marker.AllEqualMarker, new AllEqualMarker());
		MARKERS.put(Marker.ClockLineMarker, new ClockLineMarker());
		
		MARKERS.put(Marker.AntiClockLineMarker, new AntiClockLineMarker());
		MARKERS.put(Marker.StarMarker, new StarMarker());
		MARKERS.put(Marker.XMarker, new XMarker());
		MARKERS.put(Marker.NullMarker, new NullMarker());
		
		return MARKERS;
	}

	public static Marker[] getMarkerArray() {
		// The values come out in the map's own order, and each one is cloned below.
		Object[] objs = getMarkers().values().toArray();
		Marker[] marks = new Marker[objs.length];

		try {
			for (int i = 0; i < objs.length; i++) {
				marks[i] = (Marker)((Marker)objs[i]).clone();
				// Whatever position the NullMarker holds, it is swapped into slot 0 and the marker
				// that was first takes its old slot, so the "no marker" choice always leads the
				// array.
				if(marks[i] instanceof NullMarker && i > 0){
					Marker fmark = marks[0];
					marks[0] = marks[i];
					marks[i] = fmark;
				}
			}
		} catch (CloneNotSupportedException e) {
			// If any prototype refuses to clone, the result is an empty array, not a partly filled
			// one.
			return new Marker[0];
		}

		return marks;
	}

	public static Marker createMarker(String markerType) {
		Object o = getMarkers().get(markerType);
		// An unknown or null type finds no entry, so the caller gets a new DiamondFilledMarker
		// instead of null.
		if (!(o instanceof Marker)) {
			return (Marker) new DiamondFilledMarker();
		}
		try {
			return (Marker) ((Marker)o).clone();
		} catch (CloneNotSupportedException e) {
			return (Marker) new DiamondFilledMarker();
		}

	}
	
	public static String markerIndex2String(int index){
		// The index wraps around the registry size: with 19 entries, index 20 picks entry 1 and
		// index 19 picks entry 0.
		Object o = getMarkers().getByIndex(index % getMarkers().size());
		if (!(o instanceof Marker)) {
			return Marker.DiamondFilledMarker;
		}
		return ((Marker)o).getMarkerType();
	}

	/**
	 * 从XML文件中读取Marker。
	 * 
	 * @param reader
	 *            XML阅读器
	 */
	public static Marker readMarker(XMLableReader reader) {
		Marker mark = null;
		String classFullName = null;
		String sufClassName = ".";
		
		// With no class attribute, mark stays null and the method returns null without reading
		// size or background.
		if ((classFullName = reader.getAttrAsString("class", null)) != null) {
			
			if(classFullName.equals("null")){
				return null;
			}else{
				// Each match uses the suffix "." plus the simple name, so a name ending in
				// ".AntiClockLineMarker" fails the ".ClockLineMarker" test, and
				// ".DiamondFilledMarker" fails ".DiamondMarker". Any package prefix is accepted.
				// DowJonesMarker and PointMarker can be read here, but they are not in the
				// registry.
				if (classFullName.endsWith(sufClassName + "AllEqualMarker")) {
					mark = new AllEqualMarker();
				} else if (classFullName.endsWith(sufClassName + "AntiClockLineMarker")) {
					mark = new AntiClockLineMarker();
				} else if (classFullName.endsWith(sufClassName + "CircleMarker")) {
					mark = new CircleMarker();
				} else if (classFullName.endsWith(sufClassName + "CircleFilledMarker")) {
					mark = new CircleFilledMarker();
				} else if (classFullName.endsWith(sufClassName + "ClockLineMarker")) {
					mark = new ClockLineMarker();
				} else if (classFullName.endsWith(sufClassName + "CrossMarker")) {
					mark = new CrossMarker();
				} else if (classFullName.endsWith(sufClassName + "DiamondFilledMarker")) {
					mark = new DiamondFilledMarker();
				} else if (classFullName.endsWith(sufClassName + "DiamondMarker")) {
					mark = new DiamondMarker();
				} else if (classFullName.endsWith(sufClassName + "DowJonesMarker")) {
					mark = new DowJonesMarker();
				} else if (classFullName.endsWith(sufClassName + "MinusSignMarker")) {
					mark = new MinusSignMarker();
				} else if (classFullName.endsWith(sufClassName + "NullMarker")) {
					mark = new NullMarker();
				} else if (classFullName.endsWith(sufClassName + "PlusSignMarker")) {
					mark = new PlusSignMarker();
				} else if (classFullName.endsWith(sufClassName + "PointMarker")) {
					mark = new PointMarker();
				} else if (classFullName.endsWith(sufClassName + "RoundFilledMarker")) {
					mark = new RoundFilledMarker();
				} else if (classFullName.endsWith(sufClassName + "RoundMarker")) {
					mark = new RoundMarker();
				} else if (classFullName.endsWith(sufClassName + "SquareFilledMarker")) {
					mark = new SquareFilledMarker();
				} else if (classFullName.endsWith(sufClassName + "SquareMarker")) {
					mark = new SquareMarker();
				} else if (classFullName.endsWith(sufClassName + "StarMarker")) {
					mark = new StarMarker();
				} else if (classFullName.endsWith(sufClassName + "TriangleFilledMarker")) {
					mark = new TriangleFilledMarker();
				} else if (classFullName.endsWith(sufClassName + "TriangleMarker")) {
					mark = new TriangleMarker();
				} else if (classFullName.endsWith(sufClassName + "XMarker")) {
					mark = new XMarker();
				}
			}
		}
		// An unrecognized class name leaves mark null, so the size and Background child are
		// skipped and null is returned.
		if (mark != null) {
			mark.setSize(reader.getAttrAsDouble("size", 5.0D));
			final Marker readMark = mark;
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					// Only a Background child node sets anything; any other child is ignored.
					if (reader.isChildNode() && reader.getTagName().equals("Background"))
						readMark.setBackground(BaseXMLUtils.readBackground(reader));
				}
			});
		}

		return mark;
	}

	/**
	 * 将标记写入到XML文件中。
	 * 
	 * @param writer
	 *            XML文件输出流。
	 */
	public static void writeMarker(XMLPrintWriter writer, Marker marker) {
		writer.startTAG("Marker");

		if (marker == null) {
			writer.attr("class", "null");
		}else{
			// The fully qualified name is written, but readMarker looks only at its simple-name
			// suffix.
			writer.attr("class", marker.getClass().getName());
			
			writer.attr("size", marker.getSize());
			BaseXMLUtils.writeBackground(writer, marker.getBackground());
		}
		
		writer.end();
	}
}
