package com.fr.stable.xml;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks an XML document one element at a time. It is made on the root element;
 * readXMLObject(readable) then hands the element it stands on to the readable: once with isAttr()
 * true for the element itself, then once for each child element with isChildNode() true and the
 * reader on that child. The children of a child that the readable does not read itself (with
 * getElementValue or readXMLObject) are handed to the same readable in their turn; when that child
 * is a plain text element (no attributes, no children) its text comes once more with
 * isCharacters() true.
 */
public class XMLableReader {

	private static final int NONE = 0;
	private static final int ATTR = 1;
	private static final int CHILD = 2;
	private static final int CHARACTERS = 3;

	/**
	 * When true, getElementValue gives text made of white space as it is; otherwise such text
	 * reads as null.
	 */
	public boolean ckeckBlankContent = false;

	/**
	 * readXMLObject restores current when it returns, so a nested read leaves the caller on its
	 * own element.
	 */
	private Node current;
	private int state = NONE;
	/**
	 * setXmlVersionByString changes it for everything read after the call, not before.
	 */
	private XMLVersion xmlVersion = new XMLVersion();

	private XMLableReader(Node root) {
		this.current = root;
	}

	public static XMLableReader createXMLableReader(String xml) throws XMLStreamException {
		return createXMLableReader(new StringReader(xml));
	}

	/**
	 * @return null when the text is empty or only white space
	 */
	public static XMLableReader createXMLableReader(Reader reader) throws XMLStreamException {
		BufferedReader in = new BufferedReader(reader);
		try {
			int c;
			do {
				// Skips leading white space rather than passing it on: an XML declaration after
				// white space does not parse.
				in.mark(1);
				c = in.read();
			} while (c != -1 && Character.isWhitespace((char) c));
			if (c == -1) {
				return null;
			}
			in.reset();
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
		return new XMLableReader(parse(factory().createXMLStreamReader(in)));
	}

	/**
	 * Reads the stream in the encoding its XML declaration names (UTF-8 without one).
	 *
	 * @return null when the stream is empty or only white space
	 */
	public static XMLableReader createXMLableReader(InputStream stream) throws XMLStreamException {
		// Checks single bytes, so only ASCII white space is skipped; a byte-order mark ends the
		// skip.
		BufferedInputStream in = new BufferedInputStream(stream);
		try {
			int c;
			do {
				in.mark(1);
				c = in.read();
			} while (c != -1 && Character.isWhitespace((char) c));
			if (c == -1) {
				return null;
			}
			in.reset();
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
		return new XMLableReader(parse(factory().createXMLStreamReader(in)));
	}

	private static XMLInputFactory factory() {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		// No DOCTYPE is processed and no external entity is fetched, so reading opens no other
		// file or URL.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return factory;
	}

	private static Node parse(XMLStreamReader in) throws XMLStreamException {
		Node root = null;
		List stack = new ArrayList();
		try {
			while (in.hasNext()) {
				int event = in.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					Node node = new Node(in.getLocalName());
					for (int i = 0; i < in.getAttributeCount(); i++) {
						// Local names only: a prefix is dropped, and a later attribute with the
						// same local name replaces the earlier value.
						node.attrs.put(in.getAttributeLocalName(i), in.getAttributeValue(i));
					}
					if (stack.isEmpty()) {
						root = node;
					} else {
						((Node) stack.get(stack.size() - 1)).addChild(node);
					}
					stack.add(node);
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					((Node) stack.remove(stack.size() - 1)).endText();
				} else if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
						|| event == XMLStreamConstants.SPACE) && !stack.isEmpty()) {
					((Node) stack.get(stack.size() - 1)).addText(in.getText());
				}
			}
		} finally {
			in.close();
		}
		if (root == null) {
			throw new XMLStreamException("No root element");
		}
		return root;
	}

	/**
	 * Hands the element the reader stands on to the readable (see the class comment) and
	 * returns the readable.
	 */
	public XMLReadable readXMLObject(XMLReadable readable) {
		// State is saved so a readable may call readXMLObject from its own readXML; finally
		// restores it even when readXML throws.
		Node node = this.current;
		int oldState = this.state;
		// Marked first, so an enclosing readChildren does not walk this element's children a
		// second time.
		node.consumed = true;
		try {
			this.state = ATTR;
			readable.readXML(this);
			readChildren(node, readable);
		} finally {
			this.current = node;
			this.state = oldState;
		}
		return readable;
	}

	/**
	 * Hands each child of the node to the readable. The children of a child that the readable
	 * does not read itself are handed to the same readable in their turn.
	 */
	private void readChildren(Node node, XMLReadable readable) {
		for (int i = 0; i < node.children.size(); i++) {
			Node child = (Node) node.children.get(i);
			this.current = child;
			this.state = CHILD;
			readable.readXML(this);
			// A child read through getElementValue, getContent or readXMLObject is done; its
			// subtree is not walked.
			if (child.consumed) {
				continue;
			}
			if (!child.children.isEmpty()) {
				readChildren(child, readable);
			} else if (child.attrs.isEmpty() && child.text != null && child.text.trim().length() > 0) {
				// Only an unread child with no attributes and text other than white space gets the
				// isCharacters call.
				this.current = child;
				this.state = CHARACTERS;
				readable.readXML(this);
			}
		}
	}

	public boolean isAttr() {
		return this.state == ATTR;
	}

	public boolean isChildNode() {
		return this.state == CHILD;
	}

	public boolean isCharacters() {
		return this.state == CHARACTERS;
	}

	public String getTagName() {
		return this.current.tag;
	}

	/**
	 * The text of the element; null when it has none, or only white space and ckeckBlankContent
	 * is off.
	 */
	public String getElementValue() {
		// Reading the text marks the element consumed, so no isCharacters call or walk of its
		// children follows.
		this.current.consumed = true;
		String text = this.current.text;
		// Only the element's own text, joined around its children: <a>x<b/>y</a> gives "xy".
		if (text == null || (!this.ckeckBlankContent && text.trim().length() == 0)) {
			return null;
		}
		return text;
	}

	/**
	 * The text handed over with isCharacters().
	 */
	public String getContent() {
		return getElementValue();
	}

	public String getAttrAsString(String name, String defaultValue) {
		String value = (String) this.current.attrs.get(name);
		return value == null ? defaultValue : value;
	}

	public boolean getAttrAsBoolean(String name, boolean defaultValue) {
		String value = getAttrAsString(name, null);
		// Case is ignored and anything but "true" is false, not the default: "yes" gives false.
		return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
	}

	/**
	 * The attribute as a number; the default when it is absent or not a number.
	 */
	public int getAttrAsInt(String name, int defaultValue) {
		String value = getAttrAsString(name, null);
		try {
			// Falls back to a decimal cut toward zero: "2.9" gives 2, "-2.9" gives -2, "1e10"
			// gives Integer.MAX_VALUE.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value.trim());
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		}
	}

	public long getAttrAsLong(String name, long defaultValue) {
		String value = getAttrAsString(name, null);
		try {
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(value.trim());
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		}
	}

	public double getAttrAsDouble(String name, double defaultValue) {
		String value = getAttrAsString(name, null);
		try {
			return value == null ? defaultValue : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public float getAttrAsFloat(String name, float defaultValue) {
		return (float) getAttrAsDouble(name, defaultValue);
	}

	public byte getAttrAsByte(String name, byte defaultValue) {
		// Narrowed from int: "300" gives 44.
		return (byte) getAttrAsInt(name, defaultValue);
	}

	/**
	 * A colour written as its ARGB int (Color.getRGB()).
	 */
	public Color getAttrAsColor(String name, Color defaultValue) {
		String value = getAttrAsString(name, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Parsed as long, then cut to int, so "-1" and "4294967295" both give opaque white;
			// alpha comes from the top byte.
			return new Color((int) Long.parseLong(value.trim()), true);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public XMLVersion getXMLVersion() {
		return this.xmlVersion;
	}

	/**
	 * Sets the version of the file being read; text that is not a version leaves it unchanged.
	 */
	public void setXmlVersionByString(String version) {
		try {
			this.xmlVersion.setVersion(Double.parseDouble(version.trim()));
		} catch (NumberFormatException e) {
			// not a version number: keep the current one
		}
	}

	/**
	 * The document is read whole when the reader is made, so there is nothing left to release.
	 */
	public void close() {
	}

	private static class Node {
		private String tag;
		private Map attrs = new LinkedHashMap();
		private List children = new ArrayList();
		private String text;
		private StringBuffer directText;
		/**
		 * Text since the last tag, kept as one run so the indentation test sees all its white
		 * space at once.
		 */
		private StringBuffer piece;
		private boolean consumed;

		Node(String tag) {
			this.tag = tag;
		}

		void addText(String s) {
			if (this.piece == null) {
				this.piece = new StringBuffer();
			}
			this.piece.append(s);
		}

		void addChild(Node child) {
			flushPiece(true);
			this.children.add(child);
		}

		void endText() {
			// Trailing text is next to a child only if there are children: "<a> </a>" keeps " ",
			// while white space around <b/> alone leaves text null.
			flushPiece(!this.children.isEmpty());
			this.text = this.directText == null ? null : this.directText.toString();
			this.directText = null;
		}

		/**
		 * Keeps the text read since the last tag; white space alone next to a child element is
		 * the writer's indentation and is dropped.
		 */
		private void flushPiece(boolean nextToChild) {
			if (this.piece != null) {
				String s = this.piece.toString();
				this.piece = null;
				if (!(nextToChild && s.trim().length() == 0)) {
					if (this.directText == null) {
						this.directText = new StringBuffer();
					}
					this.directText.append(s);
				}
			}
		}
	}
}
