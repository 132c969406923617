/*
 * Reads a SimpleDSColumn from XML and looks its column up in a model with columns ID and NAME and
 * no rows. A columnName matches ignoring case, a columnIndex counts from 1, a column not found
 * gives -1, and XML with neither attribute gives a null column.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fr.data.SimpleDSColumn;
import com.fr.general.data.DataModel;
import com.fr.stable.xml.XMLableReader;

import org.junit.Test;

public class TableDataColumnTest {

	/**
	 * Only the column names matter for the lookup, so the rows are empty and release has nothing
	 * to free.
	 */
	private DataModel model = new DataModel() {
		private String[] names = new String[]{"ID", "NAME"};

		public int getColumnCount() {
			return names.length;
		}

		public String getColumnName(int colIndex) {
			return names[colIndex];
		}

		public int getRowCount() {
			return 0;
		}

		public boolean hasRow(int rowIndex) {
			return false;
		}

		public Object getValueAt(int rowIndex, int colIndex) {
			return null;
		}

		public void release() {
		}
	};

	/**
	 * The column is created empty and then filled from the XML attributes by the reader.
	 */
	private SimpleDSColumn read(String xml) throws Exception {
		SimpleDSColumn column = new SimpleDSColumn();
		XMLableReader.createXMLableReader(xml).readXMLObject(column);
		return column;
	}

	@Test
	public void columnOfATemplateIsFoundByNameWhateverTheCase() throws Exception {
		SimpleDSColumn column = read("<SimpleDSColumn dsName=\"ds1\" columnName=\"name\"/>");
		assertEquals("ds1.name", column.toString());
		// "name" matches NAME, which is 0-based index 1.
		assertEquals(1, column.getColumn().getColumnIndex(model, null));
		assertEquals(-1, read("<SimpleDSColumn dsName=\"ds1\" columnName=\"price\"/>").getColumn().getColumnIndex(model, null));
	}

	@Test
	public void columnNumbersCountFromOne() throws Exception {
		// columnIndex 1 gives index 0. columnIndex 3 would be index 2, past the two columns, so
		// the result is -1.
		assertEquals(0, read("<SimpleDSColumn dsName=\"ds1\" columnIndex=\"1\"/>").getColumn().getColumnIndex(model, null));
		assertEquals(-1, read("<SimpleDSColumn dsName=\"ds1\" columnIndex=\"3\"/>").getColumn().getColumnIndex(model, null));
		assertNull(read("<SimpleDSColumn dsName=\"ds1\"/>").getColumn());
	}
}
