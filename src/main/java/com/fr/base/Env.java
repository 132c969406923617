package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.XMLFileManager;
import com.fr.file.filetree.FileNode;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * The environment the server works in: the folder of its files (reportlets/ for the templates,
 * resources/ for the XML settings), and what it reaches through the database connections that
 * the settings name.
 */
public interface Env {

	/**
	 * The folder of the environment (WEB-INF).
	 */
	public String getPath();

	/**
	 * The folder of the web application that holds the environment.
	 */
	public String getWebReportPath();

	public String getAppName();

	public boolean isPackDeploy();

	/**
	 * Each of these may throw, so a caller must handle a failure of the file store as well as a
	 * false answer.
	 */
	public boolean isTemplateExist(String path) throws Exception;

	public boolean fileExists(String path) throws Exception;

	public boolean createFile(String path) throws Exception;

	public boolean createFolder(String path) throws Exception;

	/**
	 * The files and folders under the path of the environment.
	 */
	public FileNode[] listFile(String path) throws Exception;

	/**
	 * The files and folders under the path of the web application.
	 */
	public FileNode[] listReportPathFile(String path) throws Exception;

	/**
	 * The templates (.cpt) under the path of the environment, and its folders.
	 */
	public FileNode[] listCpt(String path) throws Exception;

	/**
	 * The returned stream belongs to the caller, who closes it when done.
	 */
	public InputStream readBean(String path, String category) throws Exception;

	public OutputStream writeBean(String path, String category) throws Exception;

	public InputStream readResource(String path) throws Exception;

	/**
	 * Writes the settings to their file under resources/.
	 */
	public boolean writeResource(XMLFileManager mgr) throws Exception;

	public InputStream getDataSourceInputStream(String path) throws Exception;

	/**
	 * These may throw when the database cannot be reached, so a false answer and an exception need
	 * separate handling.
	 */
	public boolean testConnection(Connection connection) throws Exception;

	public boolean isOracle(Connection connection) throws Exception;

	public String[] getTableSchema(Connection connection) throws Exception;

	/**
	 * This returns one array for one schema; getProcedures below returns a List with an array for
	 * each schema.
	 */
	public TableProcedure[] getTableProcedure(Connection connection, String type, String schema) throws Exception;

	/**
	 * The procedures of each schema, a TableProcedure[] for each; all schemas when none is given.
	 */
	public List getProcedures(Connection connection, String[] schemas, boolean needCache) throws Exception;

	/**
	 * Unlike the methods above, these take the connection by its name in the settings, not as a
	 * Connection object.
	 */
	public String[] getColumns(String connectionName, String schema, String tableName) throws Exception;

	public String getProcedureText(String connectionName, String procedureName) throws Exception;

	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String procedureName, String parameterDefault) throws Exception;

	/**
	 * The parameters that the table data asks for.
	 */
	public Parameter[] getTableDataParameters(TableData tableData) throws Exception;

	/**
	 * The first rowCount rows of the table data (all when negative), calculated with the
	 * parameters.
	 */
	public TableData previewTableData(TableData tableData, Map parameterMap, int rowCount) throws Exception;
}
