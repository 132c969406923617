package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * 可以带形态的单元格.
 */
public interface PresentValueElem {

	public Present getPresent();

	public void setPresent(Present present);
}
