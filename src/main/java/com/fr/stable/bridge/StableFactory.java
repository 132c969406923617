package com.fr.stable.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the objects that the modules register, by name, so that code of the lower layers reaches
 * them without naming their classes: the prototypes of the XML descriptions, by the tag they are
 * read from.
 */
public class StableFactory {

	/**
	 * Shared by all threads. Every access holds this map's lock, since a HashMap does not guard
	 * concurrent puts itself.
	 */
	private static Map xmlDescriptions = new HashMap();

	private StableFactory() {
	}

	/**
	 * Registers the prototype that the element of the given tag is read into.
	 */
	public static void registerXMLDescription(String tagName, Object description) {
		synchronized (xmlDescriptions) {
			// A second registration under the same tag replaces the first.
			xmlDescriptions.put(tagName, description);
		}
	}

	/**
	 * The prototype registered for the tag, or null.
	 */
	public static Object getXMLDescription(String tagName) {
		synchronized (xmlDescriptions) {
			return xmlDescriptions.get(tagName);
		}
	}
}
