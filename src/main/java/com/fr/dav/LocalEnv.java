/*
 * Every path is joined onto the root folder held in path, and bean streams are opened under a
 * category folder named by the caller. Each database method opens a new JDBC connection, reads
 * metadata or asks the dialect, and closes the connection in a finally block, so no connection
 * outlives a call. Methods that take a connection name look it up in DatasourceManager's shared
 * instance first. writeResource turns a settings manager into XML in memory and then stores those
 * bytes through writeBean, so settings files land under resources/ just as readResource looks for
 * them.
 */
package com.fr.dav;

import com.fr.base.Env;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.file.XMLFileManager;
import com.fr.file.filetree.FileNode;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The environment of a server on this machine: its files under the folder path, templates under
 * reportlets/, settings under resources/; the databases through the connections of the settings.
 */
public class LocalEnv implements Env {

	/**
	 * The root folder that all relative paths are joined onto; the no-argument constructor leaves
	 * it null, and getWebReportPath then returns null.
	 */
	protected String path;

	public LocalEnv() {
	}

	public LocalEnv(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getWebReportPath() {
		// The parent of the root folder, for example "/srv/app/WEB-INF" gives "/srv/app".
		return path == null ? null : new File(path).getParent();
	}

	/**
	 * The name of the folder of the web application.
	 */
	public String getAppName() {
		String webReport = getWebReportPath();
		// Continuing the example, "/srv/app" gives the folder name "app".
		return webReport == null ? null : new File(webReport).getName();
	}

	public boolean isPackDeploy() {
		return false;
	}

	private File file(String[] names) {
		// Puts the root in slot 0 ahead of the given names, so {"reportlets", "a.cpt"} is joined
		// as path, "reportlets", "a.cpt".
		String[] all = new String[names.length + 1];
		all[0] = path;
		System.arraycopy(names, 0, all, 1, names.length);
		return new File(StableUtils.pathJoin(all));
	}

	public boolean isTemplateExist(String tplPath) throws Exception {
		// isFile makes a folder of that name count as missing, and a null path returns false
		// before any file is built.
		return tplPath != null && file(new String[]{"reportlets", tplPath}).isFile();
	}

	public boolean fileExists(String filePath) throws Exception {
		return filePath != null && file(new String[]{filePath}).exists();
	}

	public boolean createFile(String filePath) throws Exception {
		File f = file(new String[]{filePath});
		// Missing parent folders are made first so that a file in a new subfolder can be created;
		// createNewFile returns false when the file already exists.
		f.getParentFile().mkdirs();
		return f.createNewFile();
	}

	public boolean createFolder(String folderPath) throws Exception {
		// mkdirs returns false when the folder is already there, so false does not always mean
		// failure.
		return file(new String[]{folderPath}).mkdirs();
	}

	public FileNode[] listFile(String dirPath) throws Exception {
		return list(file(new String[]{dirPath}), dirPath, null);
	}

	public FileNode[] listReportPathFile(String dirPath) throws Exception {
		// Resolved against the parent of the root rather than the root, so this lists the folders
		// beside the root.
		return list(new File(StableUtils.pathJoin(new String[]{getWebReportPath(), dirPath})), dirPath, null);
	}

	public FileNode[] listCpt(String dirPath) throws Exception {
		// Keeps the folders and only the files ending in ".cpt".
		return list(file(new String[]{dirPath}), dirPath, ".cpt");
	}

	/**
	 * The nodes of the folder's files, sorted by name; only files of the given ending when one is
	 * given, folders always.
	 */
	private static FileNode[] list(File dir, String dirPath, String tail) {
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or is a plain file, which becomes an
		// empty array here.
		if (files == null) {
			return new FileNode[0];
		}
		// Files of one folder differ only by name, so this sorts them by name.
		Arrays.sort(files);
		List nodes = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			// Only the file name is lowercased, so the ending must be passed in lowercase; ".cpt"
			// takes "A.CPT". Folders are never filtered out.
			if (tail != null && files[i].isFile() && !files[i].getName().toLowerCase().endsWith(tail)) {
				continue;
			}
			// The node path stays relative to the listed folder, for example "sub" and "a.cpt" are
			// joined into the path under "sub".
			nodes.add(new FileNode(StableUtils.pathJoin(new String[]{dirPath, files[i].getName()}), files[i].isDirectory()));
		}
		return (FileNode[]) nodes.toArray(new FileNode[nodes.size()]);
	}

	/**
	 * The file of the category; null when it does not exist.
	 */
	public InputStream readBean(String beanPath, String category) throws Exception {
		File f = file(new String[]{category, beanPath});
		// A folder or missing file gives null, so callers must check; readXMLFile treats null as
		// "no file".
		return f.isFile() ? new FileInputStream(f) : null;
	}

	public OutputStream writeBean(String beanPath, String category) throws Exception {
		File f = file(new String[]{category, beanPath});
		// Parent folders are made first; FileOutputStream empties an existing file, and the caller
		// owns the stream and must close it.
		f.getParentFile().mkdirs();
		return new FileOutputStream(f);
	}

	public InputStream readResource(String resourcePath) throws Exception {
		return readBean(resourcePath, "resources");
	}

	public boolean writeResource(XMLFileManager mgr) throws Exception {
		// With no manager or no file name nothing is written and false is returned.
		if (mgr == null || StringUtils.isEmpty(mgr.fileName())) {
			return false;
		}
		// 先写到内存, 写完整了才替换文件
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLPrintWriter writer = XMLPrintWriter.create(bytes);
		mgr.writeXML(writer);
		// Flushed so the whole XML is in the byte buffer before it is copied out.
		writer.flush();
		OutputStream out = writeBean(mgr.fileName(), "resources");
		try {
			out.write(bytes.toByteArray());
		} finally {
			// Closed even when the write throws, so the file handle is released.
			out.close();
		}
		return true;
	}

	public InputStream getDataSourceInputStream(String resourcePath) throws Exception {
		return readResource(resourcePath);
	}

	public boolean testConnection(Connection connection) throws Exception {
		java.sql.Connection conn = connection.createConnection();
		// The connection is only opened to prove it can be, then closed at once; an exception from
		// createConnection propagates instead of yielding false.
		DBUtils.closeConnection(conn);
		return conn != null;
	}

	public boolean isOracle(Connection connection) throws Exception {
		java.sql.Connection conn = connection.createConnection();
		try {
			// Case-insensitive substring match on the product name, so "Oracle" and "ORACLE" both
			// match.
			return conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("oracle") != -1;
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	public String[] getTableSchema(Connection connection) throws Exception {
		java.sql.Connection conn = connection.createConnection();
		try {
			ResultSet rs = conn.getMetaData().getSchemas();
			List schemas = new ArrayList();
			while (rs.next()) {
				// Column 1 of getSchemas is the schema name in JDBC.
				schemas.add(rs.getString(1));
			}
			DBUtils.closeResultSet(rs);
			return (String[]) schemas.toArray(new String[schemas.size()]);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * The tables ("TABLE") or views ("VIEW") of the schema; both when no type is given.
	 */
	public TableProcedure[] getTableProcedure(Connection connection, String type, String schema) throws Exception {
		java.sql.Connection conn = connection.createConnection();
		try {
			// The dialect is found once per call and shared by every TableProcedure built below.
			Dialect dialect = DialectFactory.generateDialect(conn);
			// A null catalog and the "%" pattern take every table name of the schema; columns 2, 3
			// and 4 are schema, name and type in JDBC.
			ResultSet rs = conn.getMetaData().getTables(null, schema, "%",
					type == null ? new String[]{"TABLE", "VIEW"} : new String[]{type});
			List tables = new ArrayList();
			while (rs.next()) {
				tables.add(new TableProcedure(rs.getString(2), rs.getString(3), rs.getString(4), dialect));
			}
			DBUtils.closeResultSet(rs);
			return (TableProcedure[]) tables.toArray(new TableProcedure[tables.size()]);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	public List getProcedures(Connection connection, String[] schemas, boolean needCache) throws Exception {
		java.sql.Connection conn = connection.createConnection();
		try {
			DatabaseMetaData data = conn.getMetaData();
			// With no schemas given, a single null stands for "no schema filter", so the list gets
			// one entry; otherwise it gets one entry per schema, in order.
			String[] names = schemas == null || schemas.length == 0 ? new String[]{null} : schemas;
			List procedures = new ArrayList();
			for (int i = 0; i < names.length; i++) {
				procedures.add(DataUtils.getTableProcedureOfStoreProcedure(data, null, names[i], false));
			}
			return procedures;
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	public String[] getColumns(String connectionName, String schema, String tableName) throws Exception {
		// The name is resolved through the shared datasource settings, not through the caller's
		// own Connection.
		java.sql.Connection conn = DatasourceManager.getInstance().getConnection(connectionName).createConnection();
		try {
			ResultSet rs = conn.getMetaData().getColumns(null, schema, tableName, "%");
			List columns = new ArrayList();
			while (rs.next()) {
				// Column 4 of getColumns is the column name in JDBC.
				columns.add(rs.getString(4));
			}
			DBUtils.closeResultSet(rs);
			return (String[]) columns.toArray(new String[columns.size()]);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	public String getProcedureText(String connectionName, String procedureName) throws Exception {
		java.sql.Connection conn = DatasourceManager.getInstance().getConnection(connectionName).createConnection();
		try {
			// The dialect is chosen from the live connection, so the text comes in that database's
			// form.
			return DialectFactory.generateDialect(conn).getStoreProcedureText(conn, procedureName);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String procedureName, String parameterDefault) throws Exception {
		java.sql.Connection conn = DatasourceManager.getInstance().getConnection(connectionName).createConnection();
		try {
			return DialectFactory.generateDialect(conn).getStoreProcedureDeclarationParameters(conn, procedureName, parameterDefault);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	public Parameter[] getTableDataParameters(TableData tableData) throws Exception {
		// A fresh calculator with no parameter values pushed.
		return tableData.getParameters(Calculator.createCalculator());
	}

	public TableData previewTableData(TableData tableData, Map parameterMap, int rowCount) throws Exception {
		Calculator calculator = Calculator.createCalculator();
		// The parameter map is pushed as a namespace so formulas in the table data can find those
		// values; rowCount is handed on to embedify.
		calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
		return EmbeddedTableData.embedify(tableData, calculator, rowCount);
	}
}
