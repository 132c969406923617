package com.fr.stable.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import javax.xml.stream.XMLStreamException;
import java.awt.Color;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class XMLableReaderTest {

	/**
	 * The writer is closed before the text is taken, so nothing written stays behind in it.
	 */
	private static String write(XMLWriter content) {
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		content.writeXML(writer);
		writer.close();
		return sw.toString();
	}

	@Test
	public void whatTheWriterWritesReadsBack() throws Exception {
		// Leading, trailing and doubled spaces, a newline and markup characters must come back as
		// they were, so text values are not trimmed.
		final String text = "  two  lines\n<&> \"q\"  ";
		// Raw newlines and tabs in an XML attribute are read back as spaces, so they and both
		// quote kinds must be escaped by the writer.
		final String attr = "a\"b'c&<d>\n\te";
		String xml = write(new XMLWriter() {
			public void writeXML(XMLPrintWriter writer) {
				writer.startTAG("Root").attr("s", attr).attr("i", -7).attr("b", true).attr("d", 2.5)
						.attr("c", new Color(10, 20, 30, 40).getRGB()).attr("none", null);
				writer.startTAG("Text").textNode(text).end();
				writer.startTAG("Outer").startTAG("Inner").attr("n", 1).end().startTAG("Inner").attr("n", 2).end().end();
				// A child element before the text still leaves "t" as the element's value.
				writer.startTAG("Mixed").startTAG("C").end().textNode("t").end();
				// An element with no text gives null, not empty text.
				writer.startTAG("Empty").end();
				writer.end();
			}
		});
		final List read = new ArrayList();
		XMLableReader reader = XMLableReader.createXMLableReader(xml);
		assertEquals("Root", reader.getTagName());
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				// The readable is called once for the root's attributes and once for each child,
				// in the order the list checks.
				if (reader.isAttr()) {
					read.add(reader.getAttrAsString("s", null));
					read.add(new Integer(reader.getAttrAsInt("i", 0)));
					read.add(Boolean.valueOf(reader.getAttrAsBoolean("b", false)));
					read.add(new Double(reader.getAttrAsDouble("d", 0)));
					read.add(reader.getAttrAsColor("c", null));
					read.add(reader.getAttrAsString("none", "default"));
				} else if (reader.isChildNode()) {
					String tag = reader.getTagName();
					if ("Text".equals(tag)) {
						read.add(reader.getElementValue());
					} else if ("Outer".equals(tag)) {
						// The Inner elements reach only this nested readable; the total of 11
						// shows they are not also seen by the outer one.
						reader.readXMLObject(new XMLReadable() {
							public void readXML(XMLableReader reader) {
								if (reader.isChildNode()) {
									read.add(reader.getTagName() + reader.getAttrAsInt("n", 0));
								}
							}
						});
					} else {
						read.add(tag + ":" + reader.getElementValue());
					}
				}
			}
		});
		assertEquals(attr, read.get(0));
		assertEquals(new Integer(-7), read.get(1));
		assertEquals(Boolean.TRUE, read.get(2));
		assertEquals(new Double(2.5), read.get(3));
		assertEquals(new Color(10, 20, 30, 40), read.get(4));
		assertEquals("default", read.get(5));
		assertEquals(text, read.get(6));
		assertEquals("Inner1", read.get(7));
		assertEquals("Inner2", read.get(8));
		assertEquals("Mixed:t", read.get(9));
		assertEquals("Empty:null", read.get(10));
		assertEquals(11, read.size());
	}

	@Test
	public void theChildrenOfAChildNotReadComeToTheSameReadable() throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader(
				"<W><noRepeat>false</noRepeat><Box><Item>x</Item></Box><Item>y</Item></W>");
		final List events = new ArrayList();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					events.add("child " + reader.getTagName());
				} else if (reader.isCharacters()) {
					events.add("text " + reader.getTagName() + "=" + reader.getContent());
				}
			}
		});
		// Box is not read into, so its Item comes to the same readable; text events carry the name
		// of the element around them.
		assertEquals("[child noRepeat, text noRepeat=false, child Box, child Item, text Item=x, child Item, text Item=y]",
				events.toString());
	}

	@Test
	public void blankTextIsNullUnlessBlankContentIsKept() throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader("<O>   </O>");
		assertNull(reader.getElementValue());
		// With ckeckBlankContent set, text of only spaces is kept.
		reader.ckeckBlankContent = true;
		assertEquals("   ", reader.getElementValue());
	}

	@Test
	public void badNumbersAndVersionsKeepTheDefaults() throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader("<A i=\"x\" l=\"3.0\" c=\"red\"/>");
		assertEquals(5, reader.getAttrAsInt("i", 5));
		// "3.0" still reads as the long 3, while "x" as an int and a colour name keep their
		// defaults.
		assertEquals(3L, reader.getAttrAsLong("l", 0L));
		assertEquals(Color.BLUE, reader.getAttrAsColor("c", Color.BLUE));
		reader.setXmlVersionByString("6.2");
		assertEquals(false, reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_XML_VERSION());
		// Text that is no version leaves the version set before.
		reader.setXmlVersionByString("not a version");
		assertEquals(6.2, reader.getXMLVersion().getVersion(), 0);
	}

	@Test
	public void brokenXMLIsRefusedAndEmptyTextHasNoReader() throws Exception {
		// Text of only white space gives no reader, while tags that don't match throw.
		assertNull(XMLableReader.createXMLableReader(" \n"));
		try {
			XMLableReader.createXMLableReader("<a><b></a>");
			fail();
		} catch (XMLStreamException e) {
			// expected
		}
	}
}
