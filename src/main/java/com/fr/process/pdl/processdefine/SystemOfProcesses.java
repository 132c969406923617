/*
 * A process system is a named set of process names sharing one parameter list, stored in two
 * places. The database row, mapped by getObjectTableMapper, holds the id, the name and the
 * process-name set. The parameters travel only through the XML form read by readXML and written by
 * writeXML. SystemCache combines both sources when loading. ProcessOB drops process names from a
 * system and calls update or remove to keep the row current.
 */
package com.fr.process.pdl.processdefine;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.general.ComparatorUtils;
import com.fr.process.pdl.task.StringSetMapper;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * 流程系统: 共用一张业务数据表(FR_T_系统名)的一组流程, 以及这张表的参数(列).
 */
public class SystemOfProcesses extends DaoObject implements XMLReadable {
	public static final String XML_TAG = "SystemOfProcesses";

	private static DaoAccess daoAccess = null;
	private static ObjectTableMapper tableMapper = null;

	private String systemName;
	/**
	 * Process names without order; adding a name twice keeps one entry.
	 */
	private Set processes = new HashSet();
	private List parameters = new ArrayList();

	public SystemOfProcesses() {
	}

	public SystemOfProcesses(String systemName) {
		this.systemName = systemName;
	}

	public static DaoAccess getDaoAccess() {
		if (daoAccess == null) {
			daoAccess = new DaoAccess(SystemOfProcesses.class);
		}
		return daoAccess;
	}

	public static ObjectTableMapper getObjectTableMapper() {
		if (tableMapper == null) {
			tableMapper = new ObjectTableMapper(SystemOfProcesses.class,
					new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(SystemOfProcesses.class)),
					new FieldColumnMapper[]{
							new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
							new CommonFieldColumnMapper("systemName", Types.VARCHAR, "name", new ColumnSize(255), true),
							new CommonFieldColumnMapper("processes", Types.VARCHAR, "processes", new ColumnSize(1023), true, new StringSetMapper())
					});
		}
		return tableMapper;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void addProcess(String processName) {
		processes.add(processName);
	}

	public void removeProcess(String processName) {
		processes.remove(processName);
	}

	public boolean hasProcess(String processName) {
		return processes.contains(processName);
	}

	public int getProcessesLength() {
		return processes.size();
	}

	public List getParameters() {
		// Returns the live list, so caller edits change this system's parameters.
		return parameters;
	}

	public void setParameters(List parameters) {
		// Keeps the given list by reference, and a null becomes an empty list so
		// getParametersLength and getParameter never meet null.
		this.parameters = parameters == null ? new ArrayList() : parameters;
	}

	public int getParametersLength() {
		return parameters.size();
	}

	public Parameter getParameter(int i) {
		return (Parameter) parameters.get(i);
	}

	public void save() {
		this.setId(getDaoAccess().save(this));
	}

	public void update() {
		// Unlike ProcessOB.update, an unsaved system is not saved here; the call only logs and
		// returns.
		if (this.getId() < 0) {
			FRContext.getLogger().log(Level.INFO, "Need ID to update!");
			return;
		}
		getDaoAccess().update(this);
	}

	public void remove() {
		// An unsaved system has no row, so nothing is deleted.
		if (this.getId() < 0) {
			return;
		}
		getDaoAccess().removeByID(this.getId());
	}

	protected int hashCode4Properties() {
		return systemName == null ? 0 : systemName.hashCode();
	}

	public boolean equals4Properties(Object obj) {
		// Equality compares the name and the process set but not the id or the parameters, and
		// equal systems share a name, so the name-only hash stays consistent.
		return obj instanceof SystemOfProcesses && ComparatorUtils.equals(systemName, ((SystemOfProcesses) obj).systemName)
				&& ComparatorUtils.equals(processes, ((SystemOfProcesses) obj).processes);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			systemName = reader.getAttrAsString("name", systemName);
			// Process names come as one comma-separated attribute, so "a,b" gives {a, b}; an
			// absent or empty attribute keeps the current set.
			String names = reader.getAttrAsString("processes", null);
			if (names != null && names.length() > 0) {
				processes = new HashSet(Arrays.asList(names.split(",")));
			}
		} else if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
			parameters = new ArrayList(Arrays.asList(BaseXMLUtils.readParameters(reader)));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The set is joined by StringSetMapper, the same conversion the database column uses.
		writer.startTAG(XML_TAG).attr("name", systemName).attr("processes", (String) new StringSetMapper().field2Value(processes));
		// The parameters element is left out when the list is empty, and readXML then keeps
		// whatever list the object already holds.
		if (!parameters.isEmpty()) {
			StableXMLUtils.writeParameters(writer, (Parameter[]) parameters.toArray(new Parameter[parameters.size()]));
		}
		writer.end();
	}
}
