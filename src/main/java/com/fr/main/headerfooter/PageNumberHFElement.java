/*
 * Text element for the current page number, with placeholder text 1.
 */
package com.fr.main.headerfooter;

import com.fr.general.FRFont;

/**
 * 当前页码, 画的时候填入文本.
 */
public class PageNumberHFElement extends TextHFElement {

	public PageNumberHFElement() {
		this(null);
	}

	public PageNumberHFElement(FRFont frFont) {
		super("1", frFont);
	}
}
