package com.fr.stable.html;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element: its tag name, attributes, CSS classes, style and the HTML inside it.
 * The setters return the tag itself, so calls chain:
 * new Tag("div").cls("a").css("width", "10px").sub(new TextHtml("x")) writes
 * &lt;div class="a" style="width:10px;"&gt;x&lt;/div&gt;.
 */
public class Tag extends Html {

	/** Elements written without a closing tag. */
	private static final String[] VOID_TAGS = {"area", "base", "br", "col", "embed", "hr", "img",
			"input", "link", "meta", "param", "source", "track", "wbr"};

	private String tagName;
	/**
	 * Insertion-ordered, so attributes and style properties are written in the order first set.
	 * Setting one again keeps its place.
	 */
	private Map attrMap = new LinkedHashMap();
	private List clsList = new ArrayList();
	private Map cssMap = new LinkedHashMap();
	private List subHtmlList = new ArrayList();

	/**
	 * A tag of no element: it writes only the HTML inside it.
	 */
	public Tag() {
		// With no tag name, writeHtml writes only the content. Attributes, classes and style set
		// on such a tag are not written.
		this(null);
	}

	public Tag(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Sets an attribute; a null value removes it. "class" and "style" are kept apart: see cls
	 * and css.
	 */
	public Tag attr(String name, String value) {
		// Names are stored as given. A "class" or "style" set here is written besides the ones
		// that cls and css build.
		if (value == null) {
			attrMap.remove(name);
		} else {
			attrMap.put(name, value);
		}
		return this;
	}

	/**
	 * Adds CSS classes, separated by spaces; classes held already are not added again.
	 */
	public Tag cls(String classes) {
		if (classes == null) {
			return this;
		}
		// Whitespace runs split the names: cls(" a  b a") adds "a" and "b". The length check skips
		// the one empty name that blank input gives.
		String[] names = classes.trim().split("\\s+");
		for (int i = 0; i < names.length; i++) {
			if (names[i].length() > 0 && !clsList.contains(names[i])) {
				clsList.add(names[i]);
			}
		}
		return this;
	}

	/**
	 * Sets a style property; a null value removes it.
	 */
	public Tag css(String name, String value) {
		if (value == null) {
			cssMap.remove(name);
		} else {
			cssMap.put(name, value);
		}
		return this;
	}

	/**
	 * Sets every style property of the map (name to value); null values remove them.
	 */
	public Tag css(Map css) {
		if (css == null) {
			return this;
		}
		for (Iterator it = css.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Keys go through String.valueOf. A null value removes the property, as css(String,
			// String) does.
			css(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return this;
	}

	/**
	 * The value of a style property set with css, null when unset.
	 */
	public String getCss(String name) {
		return (String) cssMap.get(name);
	}

	/**
	 * Adds HTML at the end of the element's content; null is skipped.
	 */
	public Tag sub(Html html) {
		if (html != null) {
			subHtmlList.add(html);
		}
		return this;
	}

	/**
	 * Adds HTML text (written as it is) at the end of the element's content; null is skipped.
	 */
	public Tag sub(String html) {
		// Wrapped in TextHtml, so the text is written unescaped.
		return html == null ? this : sub(new TextHtml(html));
	}

	/**
	 * The HTML inside the element, in order; the list itself, not a copy.
	 */
	public List getSubHtmlList() {
		// Changing this list changes what writeHtml writes.
		return subHtmlList;
	}

	/**
	 * True when nothing is inside the element.
	 */
	public boolean isEmpty() {
		return subHtmlList.isEmpty();
	}

	public void writeHtml(PrintWriter writer) {
		if (tagName == null) {
			writeSubHtml(writer);
			return;
		}
		writer.write('<');
		writer.write(tagName);
		for (Iterator it = attrMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Attributes come first, then class, then style. attr and css never store null, so
			// writeAttr always gets a value.
			writeAttr(writer, (String) entry.getKey(), (String) entry.getValue());
		}
		if (!clsList.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < clsList.size(); i++) {
				if (i > 0) {
					sb.append(' ');
				}
				sb.append(clsList.get(i));
			}
			writeAttr(writer, "class", sb.toString());
		}
		if (!cssMap.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for (Iterator it = cssMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Each property is written as "name:value;", so width 10px gives "width:10px;".
				sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
			}
			writeAttr(writer, "style", sb.toString());
		}
		writer.write('>');
		// A void element with no content ends at "&gt;", as in &lt;br&gt;. Given content, it still
		// gets a closing tag.
		if (isVoid() && subHtmlList.isEmpty()) {
			return;
		}
		writeSubHtml(writer);
		writer.write("</");
		writer.write(tagName);
		writer.write('>');
	}

	private void writeSubHtml(PrintWriter writer) {
		for (int i = 0; i < subHtmlList.size(); i++) {
			((Html) subHtmlList.get(i)).writeHtml(writer);
		}
	}

	private boolean isVoid() {
		for (int i = 0; i < VOID_TAGS.length; i++) {
			// Matched ignoring case, so "BR" is void too.
			if (VOID_TAGS[i].equalsIgnoreCase(tagName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes name="value", with &amp;, &lt;, &gt; and " of the value escaped.
	 */
	private static void writeAttr(PrintWriter writer, String name, String value) {
		writer.write(' ');
		writer.write(name);
		writer.write("=\"");
		for (int i = 0, len = value.length(); i < len; i++) {
			char ch = value.charAt(i);
			// The value is always inside double quotes, so a single quote needs no escape.
			switch (ch) {
				case '&':
					writer.write("&amp;");
					break;
				case '<':
					writer.write("&lt;");
					break;
				case '>':
					writer.write("&gt;");
					break;
				case '"':
					writer.write("&quot;");
					break;
				default:
					writer.write(ch);
			}
		}
		writer.write('"');
	}
}
