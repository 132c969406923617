/*
 * Adapts an array of SinglePagePrintable to PrintableSet; a null array reports size 0, and
 * getPrintable indexes the array directly.
 */
package com.fr.print;

import com.fr.page.SinglePagePrintable;
import com.fr.page.stable.PrintableSet;

import java.awt.print.Printable;

public class SinglePageSet implements PrintableSet{

	private SinglePagePrintable[] singlePage_array;
	
	public SinglePageSet(SinglePagePrintable[] singlePage_array){
		this.singlePage_array = singlePage_array;
	}
	
	public int size() {
		return singlePage_array != null ? singlePage_array.length : 0;
	}

	public Printable getPrintable(int pageIndex) {
		return singlePage_array[pageIndex];
	}

}
