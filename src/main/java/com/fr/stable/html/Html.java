package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A piece of HTML that writes itself.
 */
public abstract class Html {

	/**
	 * Writes the HTML to the writer.
	 */
	public abstract void writeHtml(PrintWriter writer);

	/**
	 * The HTML as a string.
	 */
	public String toHtml() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		writeHtml(pw);
		// Flushed so all that was written reaches the StringWriter before it is read.
		pw.flush();
		return sw.toString();
	}

	/**
	 * Gives the markup, so string concatenation writes the HTML.
	 */
	public String toString() {
		return toHtml();
	}
}
