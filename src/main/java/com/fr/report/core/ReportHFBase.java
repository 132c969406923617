/*
 * Holds the left, centre and right element lists of a header or footer, and clones them deeply
 * enough that a copy can be edited on its own.
 */
package com.fr.report.core;

import com.fr.main.headerfooter.HFElement;
import com.fr.stable.FCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * 页眉页脚的三个区域: 左对齐, 居中和右对齐的元素列表.
 */
public class ReportHFBase implements FCloneable, java.io.Serializable {

	/**
	 * Each list starts empty; a setter keeps the list it is given, null included.
	 */
	private List leftList = new ArrayList();
	private List centerList = new ArrayList();
	private List rightList = new ArrayList();

	public List getLeftList() {
		return leftList;
	}

	public void setLeftList(List leftList) {
		this.leftList = leftList;
	}

	public List getCenterList() {
		return centerList;
	}

	public void setCenterList(List centerList) {
		this.centerList = centerList;
	}

	public List getRightList() {
		return rightList;
	}

	public void setRightList(List rightList) {
		this.rightList = rightList;
	}

	/**
	 * The copy gets its own lists with copies of the elements.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportHFBase cloned = (ReportHFBase) super.clone();
		// super.clone shares the list references, so each one is swapped for a fresh copy.
		cloned.leftList = cloneList(leftList);
		cloned.centerList = cloneList(centerList);
		cloned.rightList = cloneList(rightList);
		return cloned;
	}

	private static List cloneList(List list) throws CloneNotSupportedException {
		// A null list stays null; HFElement entries are cloned, and any other entry is shared as
		// is.
		if (list == null) {
			return null;
		}
		List cloned = new ArrayList(list.size());
		for (int i = 0, len = list.size(); i < len; i++) {
			Object element = list.get(i);
			cloned.add(element instanceof HFElement ? ((HFElement) element).clone() : element);
		}
		return cloned;
	}
}
