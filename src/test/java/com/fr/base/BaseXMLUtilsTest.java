/*
 * Round-trips values through BaseXMLUtils. One test writes mixed objects and a byte array under a
 * Values element, then reads the children back in document order. The other writes two Parameter
 * objects together and reads them back as an array. Both build the XML in a StringWriter and parse
 * that text with XMLableReader, so writing and reading meet only through the string.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;

import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BaseXMLUtilsTest {

	@Test
	public void valuesWrittenAsObjectsReadBackAsTheSameValues() throws Exception {
		// The string has leading and trailing spaces and the XML specials <, > and &, so it checks
		// escaping and kept whitespace; the last value is null.
		Object[] values = new Object[]{"  a <b> & c  ", new Integer(3), new Double(-0.5), Boolean.TRUE,
				new Long(1L << 40), new BigDecimal("1.25"), null};
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		writer.startTAG("Values");
		for (int i = 0; i < values.length; i++) {
			BaseXMLUtils.writeObject(writer, values[i]);
		}
		// Bytes is a child of Values, so the reader meets it after the seven O children; 0, -1 and
		// 65 cover zero, a negative byte and an ordinary one.
		writer.startTAG("Bytes");
		BaseXMLUtils.writeByteArray(writer, new byte[]{0, -1, 65});
		writer.end();
		writer.end();
		writer.close();

		final List read = new ArrayList();
		XMLableReader.createXMLableReader(sw.toString()).readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "O".equals(reader.getTagName())) {
					reader.ckeckBlankContent = true;
					read.add(BaseXMLUtils.readObject(reader));
				} else if (reader.isChildNode()) {
					byte[] bytes = BaseXMLUtils.readByteArray(reader);
					// The array is folded into one comparable string, length then the second and
					// third bytes: 3 bytes with -1 and 65 give "3:-1:65".
					read.add(bytes.length + ":" + bytes[1] + ":" + bytes[2]);
				}
			}
		});
		for (int i = 0; i < values.length - 1; i++) {
			assertEquals(values[i], read.get(i));
		}
		// A written null reads back as Primitive.NULL, not null, so the last value is checked
		// apart from the loop.
		assertEquals(Primitive.NULL, read.get(values.length - 1));
		// Index values.length, 7, is the entry after the seven objects, the one from the Bytes
		// child.
		assertEquals("3:-1:65", read.get(values.length));
	}

	@Test
	public void parametersWrittenTogetherReadBackInOrder() throws Exception {
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		BaseXMLUtils.writeParameters(writer, new Parameter[]{new Parameter("a", "x"), new Parameter("b", new Integer(2))});
		writer.close();
		Parameter[] read = BaseXMLUtils.readParameters(XMLableReader.createXMLableReader(sw.toString()));
		assertEquals(2, read.length);
		assertEquals(new Parameter("a", "x"), read[0]);
		assertEquals(new Parameter("b", new Integer(2)), read[1]);
	}
}
