package com.fr.page.stable;

import java.awt.print.Printable;

/**
 * An ordered set of pages that can be printed one after another.
 */
public interface PrintableSet {

	public int size();

	public Printable getPrintable(int pageIndex);
}
