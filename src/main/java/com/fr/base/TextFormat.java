/*
 * Formats any value as the text Utils.objectToString gives it, and parses by returning the rest of
 * the source unchanged. One shared instance is used, and deserialization keeps it single.
 */
package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The text format: a value shows as its own text and text parses as itself (Excel's "@").
 */
public class TextFormat extends Format {
	private static final TextFormat INSTANCE = new TextFormat();

	private TextFormat() {
	}

	public static TextFormat getInstance() {
		return INSTANCE;
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(Utils.objectToString(obj));
	}

	public Object parseObject(String source, ParsePosition pos) {
		if (source == null) {
			return null;
		}
		// Everything from the current index to the end is taken, and the index moves to the end,
		// so non-null input never fails to parse: "abc" from index 1 gives "bc".
		String text = source.substring(pos.getIndex());
		pos.setIndex(source.length());
		return text;
	}

	public boolean equals(Object obj) {
		return obj instanceof TextFormat;
	}

	public int hashCode() {
		return TextFormat.class.hashCode();
	}

	/**
	 * Deserialization hands back the shared instance rather than a new copy, which matches equals
	 * treating every TextFormat as equal.
	 */
	private Object readResolve() {
		return INSTANCE;
	}
}
