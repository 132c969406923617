/*
 * Checks how DefaultCellCase stores cells by column and row. A merged cell is found from any
 * position it covers but is iterated once, removing a row shrinks spans and moves lower cells up,
 * and an overwriting add removes the cells the new one covers.
 */
package com.fr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cellcase.DefaultCellCase;

import org.junit.Test;

import java.util.Iterator;

public class DefaultCellCaseTest {

	@Test
	public void mergedCellIsFoundEverywhereAndIteratedOnce() {
		DefaultCellCase cc = new DefaultCellCase();
		// Starts at column 1, row 1 and spans two columns and two rows, so it covers (2, 2).
		DefaultTemplateCellElement merged = new DefaultTemplateCellElement(1, 1, 2, 2, "m");
		cc.add(merged, true);
		cc.add(new DefaultTemplateCellElement(0, 2, "a"), true);

		assertSame(merged, cc.get(2, 2));
		Iterator it = cc.getRow(2);
		// Row 2 yields only a, even though the merged cell covers row 2.
		assertEquals("a", ((DefaultTemplateCellElement) it.next()).getValue());
		assertEquals(false, it.hasNext());
		it = cc.intersect(2, 2, 1, 1);
		assertSame(merged, it.next());
		assertEquals(false, it.hasNext());
	}

	@Test
	public void removingARowShrinksSpansAndMovesCellsUp() {
		DefaultCellCase cc = new DefaultCellCase();
		DefaultTemplateCellElement merged = new DefaultTemplateCellElement(0, 0, 1, 3, "m");
		DefaultTemplateCellElement single = new DefaultTemplateCellElement(1, 1, "gone");
		DefaultTemplateCellElement below = new DefaultTemplateCellElement(1, 3, "below");
		cc.add(merged, true);
		cc.add(single, true);
		cc.add(below, true);

		// The merged cell spans rows 0 to 2, so removing row 1 drops its span from 3 to 2, removes
		// the cell at row 1 and moves below from row 3 to row 2.
		assertEquals(1, cc.removeRow(1));

		assertEquals(2, merged.getRowSpan());
		assertNull(cc.get(1, 1));
		assertSame(below, cc.get(1, 2));
		assertEquals(3, cc.getRowCount());
	}

	@Test
	public void overwritingAddRemovesTheCoveredCells() {
		DefaultCellCase cc = new DefaultCellCase();
		cc.add(new DefaultTemplateCellElement(1, 0, "old"), true);
		// The new cell covers columns 0 and 1 of row 0, so the old cell at column 1 is removed.
		cc.add(new DefaultTemplateCellElement(0, 0, 2, 1, "new"), true);

		assertEquals("new", ((DefaultTemplateCellElement) cc.get(1, 0)).getValue());
		Iterator it = cc.cellIterator();
		it.next();
		assertEquals(false, it.hasNext());
	}
}
