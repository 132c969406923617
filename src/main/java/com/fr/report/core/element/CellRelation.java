package com.fr.report.core.element;

import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The formula relations of one cell position: the cells its formula reads (references) and the
 * cells whose formulas read it (dependents), each with its sheet index. Both stay null until the
 * first one is added, so a null list means "no relation of that kind".
 */
public class CellRelation {

	/**
	 * Insertion-ordered and free of duplicates, by the identity-based equality of RelationEntry.
	 */
	private Set references;
	/**
	 * A list, so the no-duplicates rule is kept by hand in addDependent.
	 */
	private List dependents;

	public CellRelation() {
	}

	/**
	 * 记录本格公式引用的单元格
	 */
	public void addReference(CellElement cell, int sheetIndex) {
		if (references == null) {
			references = new LinkedHashSet();
		}
		references.add(new RelationEntry(sheetIndex, cell));
	}

	/**
	 * 记录本格公式引用的一组单元格
	 */
	public void addReferences(List cells, int sheetIndex) {
		// Each element must be a CellElement; a null list throws.
		for (Iterator it = cells.iterator(); it.hasNext();) {
			addReference((CellElement) it.next(), sheetIndex);
		}
	}

	public Set getReferences() {
		// Returns the live set, not a copy.
		return references;
	}

	public void clearReferences() {
		// Goes back to null, so null again means no references.
		references = null;
	}

	/**
	 * 记录一个引用本格的公式单元格, 同一个格只记一次
	 */
	public void addDependent(CellElement cell, int sheetIndex) {
		RelationEntry entry = new RelationEntry(sheetIndex, cell);
		if (dependents == null) {
			dependents = new ArrayList();
		} else if (dependents.contains(entry)) {
			return;
		}
		dependents.add(entry);
	}

	public void removeDependent(RelationEntry entry) {
		if (dependents != null) {
			// The list can end up empty but never returns to null, so callers must treat empty
			// like null.
			dependents.remove(entry);
		}
	}

	public List getDependents() {
		return dependents;
	}
}
