package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * The data sources that the server shares among all templates, kept in datasource.xml: the
 * database connections, the server table data, the stored procedures and the ad hoc table data,
 * each under its name.
 */
public class DatasourceManager extends XMLFileManager {

	/**
	 * Procedures of older templates are kept under their name and this suffix.
	 */
	private static final String OLD_PROCEDURE_SUFFIX = "from655";

	private static DatasourceManager datasourceManager = null;

	private Map connectionMap = new ListMap();
	private Map tableDataMap = new ListMap();
	private Map procedureMap = new ListMap();
	private Map adhocMap = new ListMap();

	static {
		// Dropping the instance on an environment change makes the next getInstance read the new
		// datasource.xml.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				DatasourceManager.envChanged();
			}
		});
	}

	public static synchronized DatasourceManager getInstance() {
		if (datasourceManager == null) {
			datasourceManager = new DatasourceManager();
			datasourceManager.readXMLFile();
		}
		return datasourceManager;
	}

	private static synchronized void envChanged() {
		datasourceManager = null;
	}

	/**
	 * Reads the settings sent by the designer into a new manager, puts it in place of the
	 * current one and writes it to the environment; a stream that does not read leaves the
	 * current one.
	 */
	public static synchronized void readInputStream(InputStream in) throws Exception {
		// Synchronized on the class with getInstance and envChanged, so no caller sees a
		// half-swapped manager.
		DatasourceManager manager = new DatasourceManager();
		XMLTools.readInputStreamXML(manager, in);
		// Set before writing, so a failing write still leaves the new settings in use, just not
		// stored.
		datasourceManager = manager;
		GeneralContext.getEnvProvider().writeResource(datasourceManager);
	}

	public String fileName() {
		return "datasource.xml";
	}

	public Iterator getConnectionNameIterator() {
		return this.connectionMap.keySet().iterator();
	}

	public Connection getConnection(String name) {
		return (Connection) this.connectionMap.get(name);
	}

	public void removeConnection(String name) {
		this.connectionMap.remove(name);
	}

	public Iterator getTableDataNameIterator() {
		return this.tableDataMap.keySet().iterator();
	}

	public TableData getTableData(String name) {
		return (TableData) this.tableDataMap.get(name);
	}

	public void putTableData(String name, TableData tableData) {
		this.tableDataMap.put(name, tableData);
	}

	public void removeTableData(String name) {
		this.tableDataMap.remove(name);
	}

	/**
	 * The names of the procedures, in their order.
	 */
	public ArrayList getProcedureNames() {
		// A new list, so changing it does not touch the procedures.
		return new ArrayList(this.procedureMap.keySet());
	}

	public boolean isProcedureName(String name) {
		return this.procedureMap.containsKey(name);
	}

	public StoreProcedure getProcedure(String name) {
		return (StoreProcedure) this.procedureMap.get(name);
	}

	public void putProcedure(String name, StoreProcedure procedure) {
		this.procedureMap.put(name, procedure);
	}

	/**
	 * The procedure an older template brought for a data set name: "proc" or "proc_out" finds
	 * the one kept as "proc" + "from655"; null when there is none.
	 */
	public StoreProcedure getProcedureBy_dsName(String dsName) {
		if (dsName == null) {
			return null;
		}
		// split takes a regular expression, so SPLIT is read as a pattern.
		String[] names = dsName.split(StoreProcedure.SPLIT);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				sb.append(StoreProcedure.SPLIT);
			}
			sb.append(names[i]);
			// Prefixes are tried from the shortest: for parts a, b, c it tries a, then a + SPLIT +
			// b, then the whole name, each with the suffix; the first found wins.
			StoreProcedure procedure = getProcedure(sb.toString() + OLD_PROCEDURE_SUFFIX);
			if (procedure != null) {
				return procedure;
			}
		}
		return null;
	}

	public Iterator getADHOCNameIterator() {
		return this.adhocMap.keySet().iterator();
	}

	public ADHOCTableData getADHOC(String name) {
		return (ADHOCTableData) this.adhocMap.get(name);
	}

	public void putADHOC(String name, ADHOCTableData tableData) {
		this.adhocMap.put(name, tableData);
	}

	public void removeADHOC(String name) {
		this.adhocMap.remove(name);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// All four maps are emptied at the root's attributes, so a second read replaces
			// instead of adding.
			this.connectionMap.clear();
			this.tableDataMap.clear();
			this.procedureMap.clear();
			this.adhocMap.clear();
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ConnectionMap".equals(tagName)) {
				readMap(reader, "Connection", this.connectionMap);
			} else if ("TableDataMap".equals(tagName)) {
				readMap(reader, "TableData", this.tableDataMap);
			} else if ("ProcedureMap".equals(tagName)) {
				readMap(reader, "Procedure", this.procedureMap);
			} else if ("ADHOCMap".equals(tagName)) {
				// Other child tags are ignored.
				readMap(reader, "ADHOC", this.adhocMap);
			}
		}
	}

	/**
	 * Reads the named elements of a map element: each holds its name and the class of its
	 * object, which fills itself from the element.
	 */
	private static void readMap(XMLableReader reader, final String itemTag, final Map map) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && itemTag.equals(reader.getTagName())) {
					// An element without a name, or whose object cannot be read, is skipped; a
					// repeated name replaces the earlier value.
					String name = reader.getAttrAsString("name", null);
					XMLable value = GeneralXMLTools.readXMLable(reader);
					if (name != null && value != null) {
						map.put(name, value);
					}
				}
			}
		});
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("DatasourceManager");
		writeMap(writer, "ConnectionMap", "Connection", this.connectionMap);
		writeMap(writer, "TableDataMap", "TableData", this.tableDataMap);
		writeMap(writer, "ProcedureMap", "Procedure", this.procedureMap);
		writeMap(writer, "ADHOCMap", "ADHOC", this.adhocMap);
		writer.end();
	}

	private static void writeMap(XMLPrintWriter writer, String mapTag, String itemTag, Map map) {
		writer.startTAG(mapTag);
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			// Values that are not XMLable are not written, so they are gone after the next read.
			if (value instanceof XMLable) {
				// The class attribute is what lets readXMLable make the right object on reading.
				writer.startTAG(itemTag).attr("name", (String) entry.getKey()).attr("class", value.getClass().getName());
				((XMLable) value).writeXML(writer);
				writer.end();
			}
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		DatasourceManager cloned = (DatasourceManager) super.clone();
		// Each map is copied, but the connections, table data and procedures are shared with the
		// original.
		cloned.connectionMap = new ListMap();
		cloned.connectionMap.putAll(this.connectionMap);
		cloned.tableDataMap = new ListMap();
		cloned.tableDataMap.putAll(this.tableDataMap);
		cloned.procedureMap = new ListMap();
		cloned.procedureMap.putAll(this.procedureMap);
		cloned.adhocMap = new ListMap();
		cloned.adhocMap.putAll(this.adhocMap);
		return cloned;
	}
}
