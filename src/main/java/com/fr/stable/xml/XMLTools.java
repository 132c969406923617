package com.fr.stable.xml;

import java.io.InputStream;

/**
 * Reading whole XML documents.
 */
public class XMLTools {

	private XMLTools() {
	}

	/**
	 * Reads the document of the stream into the readable, which gets its root element, and
	 * closes the stream. An empty stream reads nothing.
	 */
	public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
		try {
			XMLableReader reader = XMLableReader.createXMLableReader(in);
			// null means the stream held only white space; the readable then gets no call.
			if (reader != null) {
				reader.readXMLObject(readable);
			}
		} finally {
			in.close();
		}
	}
}
