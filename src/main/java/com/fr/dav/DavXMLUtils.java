/*
 * Reads connections and table data from an input stream and writes query results to an output
 * stream as small XML documents. The two readers share readXMLable, which builds an XMLableReader
 * and lets GeneralXMLTools create the object. Each writer opens an XMLPrintWriter on the stream,
 * writes one root element and flushes. The list writers write an empty root for a null array and
 * empty text for a null string.
 */
package com.fr.dav;

import com.fr.base.FileNode;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XML that the remote design service reads from and writes to its client: objects are
 * written as elements whose "class" attribute names their class, lists as child elements.
 */
public class DavXMLUtils {

	/**
	 * Only the static methods are used; the private constructor prevents instances.
	 */
	private DavXMLUtils() {
	}

	/**
	 * The database connection of the XML, written as an element with its class.
	 */
	public static Connection readXMLDatabaseConnection(InputStream in) throws Exception {
		// The cast throws ClassCastException when the XML describes another kind of object; a
		// reader that cannot be created gives null.
		return (Connection) readXMLable(in);
	}

	/**
	 * The table data of the XML, written as an element with its class.
	 */
	public static TableData readXMLTableData(InputStream in) throws Exception {
		return (TableData) readXMLable(in);
	}

	private static XMLable readXMLable(InputStream in) throws Exception {
		XMLableReader reader = XMLableReader.createXMLableReader(in);
		// A reader that cannot be created yields null for the caller instead of an exception.
		if (reader == null) {
			return null;
		}
		return GeneralXMLTools.readXMLable(reader);
	}

	public static void writeXMLBoolean(boolean value, OutputStream out) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		writer.startTAG("Boolean").attr("value", value).end();
		// Each writer flushes but never closes, so the caller still owns the stream and must close
		// it.
		writer.flush();
	}

	public static void writeXMLFileProcedureText(String text, OutputStream out) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		// A null text is written as an empty text node, so the element is always present.
		writer.startTAG("ProcedureText").textNode(text == null ? "" : text).end();
		writer.flush();
	}

	public static void writeXMLFileSchema(String[] schemas, OutputStream out) {
		writeStrings("Schemas", "Schema", schemas, out);
	}

	public static void writeXMLSPColumns(String[] columns, OutputStream out) {
		writeStrings("Columns", "Column", columns, out);
	}

	private static void writeStrings(String tag, String childTag, String[] values, OutputStream out) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		writer.startTAG(tag);
		// A null array writes the root with no children; for example, ["a", null] gives two
		// children, the second one empty.
		for (int i = 0; values != null && i < values.length; i++) {
			writer.startTAG(childTag).textNode(values[i] == null ? "" : values[i]).end();
		}
		writer.end();
		writer.flush();
	}

	public static void writeXMLFileSQLTable(TableProcedure[] tables, OutputStream out) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		writer.startTAG("TableProcedures");
		for (int i = 0; tables != null && i < tables.length; i++) {
			// The schema, name and type of each table are written as attributes of one element.
			writer.startTAG("TableProcedure").attr("schema", tables[i].getSchema())
					.attr("name", tables[i].getName()).attr("type", tables[i].getType()).end();
		}
		writer.end();
		writer.flush();
	}

	public static void writeXMLFileParameters(Parameter[] parameters, OutputStream out) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		writer.startTAG("Parameters");
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			// GeneralXMLTools writes each parameter as a Parameter element inside the Parameters
			// root.
			GeneralXMLTools.writeXMLable(writer, parameters[i], "Parameter");
		}
		writer.end();
		writer.flush();
	}

	public static void writeXMLFileTableData(EmbeddedTableData tableData, OutputStream out) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		// The table data itself is the root element, with no wrapper tag around it.
		GeneralXMLTools.writeXMLable(writer, tableData, "TableData");
		writer.flush();
	}

	public static void writeXMLFileNodes(FileNode[] nodes, OutputStream out) {
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		writer.startTAG("FileNodes");
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			// Each node writes its own element, so the child element names come from FileNode.
			nodes[i].writeXML(writer);
		}
		writer.end();
		writer.flush();
	}
}
