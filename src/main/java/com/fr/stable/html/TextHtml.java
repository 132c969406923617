package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * Text written into HTML as it is: the caller encodes what must not be read as markup
 * (CodeUtils.htmlEncode), and scripts are written unchanged.
 */
public class TextHtml extends Html {

	private String text;

	public TextHtml(String text) {
		this.text = text;
	}

	public void writeHtml(PrintWriter writer) {
		// Null text writes nothing rather than "null".
		if (text != null) {
			writer.write(text);
		}
	}
}
