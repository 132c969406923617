/*
 * Exercises two kinds of table data. Embedded table data is edited one cell at a time and written
 * to XML and read back. A text data model gets its file path from a parameter, while the current
 * environment is a temporary folder.
 */
package com.fr.data.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.dav.LocalEnv;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Table data kept in the template: cells edited in place. Text file data read inside the
 * environment.
 */
public class EmbeddedTableDataTest {

	@Test
	public void valueSetIntoAnEmptyCellReplacesItAndKeepsTheRowWidth() {
		EmbeddedTableData data = new EmbeddedTableData();
		data.addColumn("A", String.class);
		data.addColumn("B", String.class);
		data.addColumn("C", String.class);
		// The middle cell starts as null, and the row has exactly as many values as there are
		// columns.
		data.addRow(new ArrayList(Arrays.asList(new Object[]{"a", null, "c"})));

		// Row 0, column 1: the null cell between "a" and "c".
		data.setValueAt("b", 0, 1);

		assertEquals("b", data.getValueAt(0, 1));
		// Column 2 still holds "c", so the set replaced the cell instead of inserting a value and
		// shifting the rest of the row.
		assertEquals("c", data.getValueAt(0, 2));
	}

	@Test
	public void textFileNamedOnlyByAParameterIsReadInsideTheEnvironmentAlone() throws Exception {
		// A fresh temporary folder becomes the environment root; the data file is created
		// elsewhere in the system temp area, outside that folder.
		File env = Files.createTempDirectory("text-env").toFile();
		FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
		File outside = File.createTempFile("outside", ".txt");
		Files.write(outside.toPath(), "a,b".getBytes("UTF-8"));

		// The file path comes only from the parameter p, which holds the absolute path of the file
		// outside the environment.
		TextDataModel model = new TextDataModel("${p}", ",", false, true, new Parameter[]{new Parameter("p", outside.getAbsolutePath())});

		// No rows are read, although the file holds one comma-separated line.
		assertEquals(0, model.getRowCount());
	}

	@Test
	public void floatAndTimestampColumnsReadBackAsNumbersAndTimestamps() throws Exception {
		EmbeddedTableData data = new EmbeddedTableData();
		data.addColumn("F", Float.class);
		data.addColumn("T", Timestamp.class);
		// 1.5 is exact in both float and double, so the comparison after reading back cannot fail
		// through rounding.
		data.addRow(new ArrayList(Arrays.asList(new Object[]{new Float(1.5f), Timestamp.valueOf("2013-05-20 18:30:05")})));
		StringWriter out = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(out, false);
		// The data is written inside a TableData element, which gives the reader a root tag to
		// open.
		writer.startTAG("TableData");
		data.writeXML(writer);
		writer.end();
		writer.flush();

		EmbeddedTableData read = new EmbeddedTableData();
		XMLableReader.createXMLableReader(out.toString()).readXMLObject(read);

		// A Float column reads back as a Double, so the expected value is new Double(1.5), not the
		// Float that was written.
		assertEquals(new Double(1.5), read.getValueAt(0, 0));
		assertEquals(Timestamp.valueOf("2013-05-20 18:30:05"), read.getValueAt(0, 1));
	}
}
