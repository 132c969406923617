/*
 * Header or footer element whose text is the current date, formatted again on every getText call,
 * so the value can change between calls; the empty text given to the superclass is not what
 * getText returns.
 */
package com.fr.main.headerfooter;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期元素: 文本是按格式写出的当前日期.
 */
public class DateHFElement extends TextHFElement {

	private DateFormat format;

	public DateHFElement() {
		// The default pattern is a four-digit year, month and day joined by hyphens, with no font.
		this(null, new SimpleDateFormat("yyyy-MM-dd"));
	}

	public DateHFElement(FRFont frFont) {
		this(frFont, new SimpleDateFormat("yyyy-MM-dd"));
	}

	public DateHFElement(FRFont frFont, DateFormat format) {
		super("", frFont);
		this.setFormat(format);
	}

	public DateFormat getFormat() {
		return format;
	}

	public void setFormat(DateFormat format) {
		this.format = format;
	}

	public String getText() {
		// A null format falls back to Date.toString.
		return format == null ? new Date().toString() : format.format(new Date());
	}

	public boolean equals(Object o) {
		// Compares the formats, not the current text.
		return o instanceof DateHFElement && super.equals(o)
				&& ComparatorUtils.equals(format, ((DateHFElement) o).format);
	}

	public Object clone() throws CloneNotSupportedException {
		DateHFElement cloned = (DateHFElement) super.clone();
		if (format != null) {
			// The copy gets its own formatter, so changing the pattern of one element does not
			// change the other.
			cloned.format = (DateFormat) format.clone();
		}
		return cloned;
	}
}
