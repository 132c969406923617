/*
 * Header or footer element that keeps a formula's source text beside an empty display text.
 */
package com.fr.main.headerfooter;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

/**
 * 公式元素: 计算时把公式的结果放进文本.
 */
public class FormulaHFElement extends TextHFElement {

	private String formulaContent;

	public FormulaHFElement() {
		// The default has an empty formula and no font.
		this("", null);
	}

	public FormulaHFElement(String formulaContent, FRFont frFont) {
		super("", frFont);
		this.formulaContent = formulaContent;
	}

	public String getFormulaContent() {
		return formulaContent;
	}

	public void setFormulaContent(String formulaContent) {
		this.formulaContent = formulaContent;
	}

	public boolean equals(Object o) {
		// Two elements are equal only if the superclass fields and the formula text both match.
		return o instanceof FormulaHFElement && super.equals(o)
				&& ComparatorUtils.equals(formulaContent, ((FormulaHFElement) o).formulaContent);
	}
}
