/*
 * Text element for the total page count, starting with placeholder text 1.
 */
package com.fr.main.headerfooter;

import com.fr.general.FRFont;

/**
 * 总页数, 画的时候填入文本.
 */
public class NumberOfPageHFElement extends TextHFElement {

	public NumberOfPageHFElement() {
		this(null);
	}

	public NumberOfPageHFElement(FRFont frFont) {
		super("1", frFont);
	}
}
