package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML an element at a time, in the form XMLableReader reads back:
 * startTAG(name).attr(...).textNode(...)...end(). A child element starts on its own indented
 * line, unless its parent holds text, so that the text keeps no white space of the layout.
 */
public class XMLPrintWriter {

	private PrintWriter out;
	// the open elements, innermost last
	private List stack = new ArrayList();
	// whether the start tag of the innermost element still waits for its '>'
	private boolean tagOpen = false;
	/**
	 * When a declaration was written, the root starts on a new line after it.
	 */
	private boolean header;

	private XMLPrintWriter(Writer writer, boolean header) {
		this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
		this.header = header;
		if (header) {
			this.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		}
	}

	/**
	 * Writes UTF-8, with an XML declaration.
	 */
	public static XMLPrintWriter create(OutputStream out) {
		return new XMLPrintWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")), true);
	}

	/**
	 * @param header whether to start with an XML declaration
	 */
	public static XMLPrintWriter create(Writer writer, boolean header) {
		return new XMLPrintWriter(writer, header);
	}

	public XMLPrintWriter startTAG(String tag) {
		// Closes the parent's start tag first, so the parent becomes <a>...</a> rather than <a/>.
		closeStartTag();
		if (!this.stack.isEmpty()) {
			Element parent = (Element) this.stack.get(this.stack.size() - 1);
			parent.hasChild = true;
			// No indentation inside an element with text, where white space would read back as
			// part of the text.
			if (!parent.hasText) {
				newLine();
			}
		} else if (this.header) {
			this.out.print('\n');
		}
		this.out.print('<');
		this.out.print(tag);
		this.stack.add(new Element(tag));
		this.tagOpen = true;
		return this;
	}

	/**
	 * An attribute of the element just started; a null value writes nothing.
	 */
	public XMLPrintWriter attr(String name, String value) {
		// an attribute has no place once the start tag is closed
		if (value != null && this.tagOpen) {
			this.out.print(' ');
			this.out.print(name);
			this.out.print("=\"");
			this.out.print(escape(value, true));
			this.out.print('"');
		}
		return this;
	}

	public XMLPrintWriter attr(String name, boolean value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, int value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, long value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, double value) {
		// String.valueOf gives forms like "1.0E10" and "NaN" that getAttrAsDouble reads back.
		return attr(name, String.valueOf(value));
	}

	/**
	 * Text inside the current element; null writes nothing.
	 */
	public XMLPrintWriter textNode(String text) {
		// Text outside every element is dropped; once an element has text, its later children and
		// its end tag get no line breaks.
		if (text != null && !this.stack.isEmpty()) {
			closeStartTag();
			((Element) this.stack.get(this.stack.size() - 1)).hasText = true;
			this.out.print(escape(text, false));
		}
		return this;
	}

	/**
	 * Closes the element last started.
	 */
	public XMLPrintWriter end() {
		// Must match a startTAG: with nothing open this throws IndexOutOfBoundsException.
		Element element = (Element) this.stack.remove(this.stack.size() - 1);
		if (this.tagOpen) {
			this.out.print("/>");
			this.tagOpen = false;
		} else {
			// After the pop the stack size is this element's depth, so the end tag lines up with
			// its start tag.
			if (element.hasChild && !element.hasText) {
				newLine();
			}
			this.out.print("</");
			this.out.print(element.tag);
			this.out.print('>');
		}
		return this;
	}

	public void flush() {
		closeStartTag();
		this.out.flush();
	}

	public void close() {
		flush();
		this.out.close();
	}

	private void closeStartTag() {
		if (this.tagOpen) {
			this.out.print('>');
			this.tagOpen = false;
		}
	}

	private void newLine() {
		this.out.print('\n');
		for (int i = 0; i < this.stack.size(); i++) {
			this.out.print('\t');
		}
	}

	/**
	 * Escapes the markup characters; in an attribute also quotes and line breaks and tabs, which
	 * a parser would turn into spaces. Characters XML 1.0 cannot hold are left out.
	 */
	static String escape(String s, boolean attribute) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// An apostrophe needs no escape, as attribute values are always in double quotes.
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append(attribute ? "&quot;" : "\"");
					break;
				case '\r':
					// Escaped in text too, since a parser turns a bare carriage return into a
					// newline.
					sb.append("&#13;");
					break;
				case '\n':
					sb.append(attribute ? "&#10;" : "\n");
					break;
				case '\t':
					sb.append(attribute ? "&#9;" : "\t");
					break;
				default:
					// Other control characters are dropped; surrogates pass, so characters beyond
					// U+FFFF keep both halves.
					if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	private static class Element {
		private String tag;
		private boolean hasChild;
		private boolean hasText;

		Element(String tag) {
			this.tag = tag;
		}
	}
}
