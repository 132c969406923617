/*
 * Runs a database stored procedure through JDBC, turns its output into named ProcedureDataModel
 * objects, and saves and loads its settings as XML. creatDataModel either asks the shared
 * CacheManager or runs creatCacheableDataModel, which calls prepareCall to connect, bind
 * parameters and execute, then creatDataModels to wrap each returned result set and output
 * parameter as a model. connection and statement are set by prepareCall and closed by
 * creatDataModels or release, so those calls must run in that order on one instance. dataModelList
 * keeps the latest run's models, and getProcedureDataModel finds one by name.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.Oracle10gDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.file.CacheManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @explain 这是一个依赖jdbc直接调用存储过程的子类
 */
public final class StoreProcedure extends AbstractParameterTableData implements XMLable {
	public static final String XML_TAG = "StoreProcedure";
	/**
	 * Separates a prefix from the model name in the names passed to getProcedureDataModel.
	 */
	public static final String SPLIT = "_";
	
	/**
	 * 按参数名称排序存储过程的参数
	 */
	public static StoreProcedureParameter[] getSortPara(StoreProcedureParameter[] parameters){
		int size = parameters.length;

		StoreProcedureParameter[] parameters_new = new StoreProcedureParameter[size];

		//获得存储过程参数的名称
		String[] parames = new String[size];
		for (int i = 0; i < size; i++) {
			parames[i] = parameters[i].getName();
		}

		Arrays.sort(parames, Collator.getInstance(Locale.CHINA));

		for (int i = 0; i < size; i++) {
			String parameName = parames[i];
			for (int j = 0; j < size; j++) {
				if (ComparatorUtils.equals(parameName, parameters[j].getName())) {
					parameters_new[i] = parameters[j];
					break;
				}
			}
		}

		return parameters_new;
	}
	
	/**
	 * Each parameter takes this many pieces in the serialized list: name, type, schema, value.
	 */
	private static final int PARAMETER_PROPERTY_COUNT = 4;
	
	/**
	 * Models from the latest run. prepareCall clears it before a new set is built, and
	 * creatLazyDataModel hands it back without running anything.
	 */
	protected List dataModelList = new ArrayList();
	
	private boolean share = false;
	/**
	 * Row limit above which a result goes to DiskCacheProcereDataModel. Zero or below, as with the
	 * default -1, keeps every result in memory.
	 */
	private int maxMemRowCount = -1; 
	
	private String query;
	private StoreProcedureParameter[] parameters = new StoreProcedureParameter[0];
	/**
	 * Names of result sets seen in runs against non-Oracle dialects, kept without duplicates and
	 * written to XML.
	 */
	private ArrayList resultNames = new ArrayList();
	/**
	 * Per-run JDBC handles set by prepareCall and closed by creatDataModels or release. They are
	 * not serialized.
	 */
	private transient Connection connection;
	private transient CallableStatement statement;	
	private com.fr.data.impl.Connection database;
	private boolean isCalculating;

	/**
	 * 设置是否是真正执行计算
	 */
	public void setCalculating(boolean isCalculating) {
		this.isCalculating = isCalculating;
	}
	
	/**
	 * 是否是真正执行计算
	 */
	public boolean isCalculating() {
		return this.isCalculating;
	}
	
	
	/**
	 * Runs the same lookup as getProcedureDataModel and gives its column names, or an empty array
	 * when no model matches.
	 */
	public String[] getStoreProcedureColumnNames(Calculator calculator, String name){
		ProcedureDataModel procedureDataModel = getProcedureDataModel(calculator, name);

		if(procedureDataModel != null){
			return procedureDataModel.getColumnName();
		}
		
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}
	
	public ArrayList getResultNames() {
		return resultNames;
	}
	
	//根据名字获得ProcedureDataModel
	public ProcedureDataModel getProcedureDataModel(Calculator calculator, String fullName){
		// Drops everything up to and including the first underscore, so "ds1_Table1" becomes
		// "Table1". A name with no underscore is used whole, because indexOf gives -1.
		String dataModelName = fullName.substring(fullName.indexOf(SPLIT) + 1);
		
		// Each lookup goes through creatDataModel, so outside shared mode the procedure is run
		// again on every call.
		ProcedureDataModel[] procedureDataModels = creatDataModel(calculator);
		
		int size = procedureDataModels.length;
		
		for(int i = 0; i < size; i++){
			if(ComparatorUtils.equals(dataModelName, procedureDataModels[i].getName())){
				return procedureDataModels[i];
			}
		}
		
		return null;
	}
	
	public int getDataModelSize(){
		return dataModelList.size();
	}
	
	public void resetDataModelList(){
		dataModelList.clear();
	}
	
	/**
	 * Returns the models already built by the latest run without connecting or executing. The
	 * result is empty before any run or after resetDataModelList.
	 */
	public ProcedureDataModel[] creatLazyDataModel() {
		return (ProcedureDataModel[])dataModelList.toArray(new ProcedureDataModel[dataModelList.size()]);
	}

	/**
	 * Creates a data model 
	 * @param calculator 计算器
	 * @return 数据模型
	 */
	public ProcedureDataModel[] creatDataModel(Calculator calculator) {
		// Shared mode needs both the class-wide shareAvailable flag and this instance's share
		// setting. The cache manager then receives the connection, query and this object to
		// produce the models.
		if (isShareTableData()) {
			return CacheManager.getInstance().getProcedureDataModel(database, query, this, calculator);
		}

		return creatCacheableDataModel(calculator);
	}

	/**
	 * SQL and table-data errors are logged, not thrown. The statement and connection are released
	 * and an empty array is returned. When statement is null, creatDataModels returns an empty array.
	 */
	public ProcedureDataModel[] creatCacheableDataModel(Calculator calculator) {
		try {
			// 准备存储过程
			prepareCall(calculator);
			
			//创建数据
			return creatDataModels();
		} catch (SQLException exp) {
			FRContext.getLogger().error(exp.getMessage(), exp);
		} catch (TableDataException te) {
			FRContext.getLogger().error(te.getMessage(), te);
		}

		// Reached only after an error, because on success the return above leaves closing to
		// creatDataModels.
		release();

		return new ProcedureDataModel[0];
	}

	/**
	 * 准备数据
	 * @param calculator
	 * @throws SQLException
	 * @throws TableDataException
	 */
	private synchronized void prepareCall(Calculator calculator) throws SQLException,TableDataException {
		//连接数据
		try {
			// If the connection cannot be made, the error is only logged and nothing is prepared
			// or executed.
			connection = database.createConnection();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			
			return;
		}
		
		// With no procedure name there is nothing to call, so no statement is prepared.
		if(query == null){
			return;
		}

		//根据数据库拼装查询语句
		Dialect dialect = DialectFactory.generateDialect(connection);

		// The loop below reads ps[i] alongside this.parameters[i], so the resolved array must keep
		// the same order and length.
		Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, this.parameters));
		// The call text has one placeholder per resolved parameter and is then processed together
		// with ps by ParameterHelper.
		String newSql = getNewQuery(dialect, ps);
		
		// 存储过程
		statement = connection.prepareCall(newSql);
		for (int i = 0; i < this.parameters.length; i++) {
			StoreProcedureParameter parame = this.parameters[i];
			//参数设置
			SQLTypeHandler handler = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(parame.getType()));
			//schema为2147483645的参数不赋值
			if (parame.getSchema() != 2147483645) {
				
				try {
					// Formula先计算出值，Date转成字符串
					Object value = (ps[i].getValue() instanceof Formula) ? calculator.eval((Formula)ps[i].getValue()) : ps[i].getValue() instanceof Date ? (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(ps[i].getValue()): ps[i].getValue();
					// JDBC positions start at 1, hence i+1. If evaluation fails, the error is
					// logged and this position stays unbound.
					handler.setValue(statement, i+1,  value, parame.getType());
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}

			//schema为2147483646的参数不注册为输出参数
			if(parame.getSchema() != 2147483646){
				// Every other parameter is registered with its own type code, so one parameter can
				// be both bound and registered as output.
				statement.registerOutParameter(i+1, parame.getType());
			}
		}

		//执行
		statement.execute();
		// The SQL is logged only after execute returns without throwing.
		FRContext.getLogger().info("SQL:\n" + newSql);
		// Clearing after execution means a failed execute leaves the previous run's models in
		// place.
		dataModelList.clear();
	}

	//按参数列表把sql转成新的sql
	private String getNewQuery(Dialect dialect, Parameter[] ps) {
		//call的时候需要解析占位符号
		return ParameterHelper.analyzeCurrentContextTableData4Templatee(getCallQuery(dialect, ps.length), ps);
	}

	/**
	 * Builds models in a fixed order: first the statement's result sets, named Table, Table1,
	 * Table2 and so on, then one per registered output parameter. It then closes the last result
	 * set, the connection and the statement, and returns a copy of dataModelList.
	 */
	private synchronized ProcedureDataModel[] creatDataModels() throws TableDataException, SQLException {
		if(statement == null){
			return new ProcedureDataModel[0];
		}
		
		// This test decides the Oracle handling: DATE columns are read as timestamps and result
		// names are not recorded.
		boolean isOracle = (DialectFactory.generateDialect(connection)) instanceof Oracle10gDialect;
		ResultSet rs = statement.getResultSet();
		if(rs != null){
			dataModelList.add(createDataModeByResultSet(rs, isOracle, "Table"));
			int countTableData = 0;
			// getMoreResults returns false when no results remain or the next result is an update
			// count, and either case ends the loop.
			while (statement.getMoreResults()) {
				countTableData++;
				rs = statement.getResultSet();
				
				dataModelList.add(createDataModeByResultSet(rs, isOracle,  "Table" + countTableData));
			}
		}

		for (int i = 0; i < parameters.length; i++) {
			StoreProcedureParameter parame = parameters[i];
			//未注册为输出参数的不产生dataModel
			if (parame.getSchema() != 2147483646) {
				// Output values are read by the same 1-based position used when registering them.
				Object obj = statement.getObject(i+1);

				if (obj instanceof ResultSet) {
					rs = (ResultSet) obj;

					dataModelList.add(createDataModeByResultSet(rs, isOracle, parame.getName()));
				} else{
					//非结果集的输出值包装成单行单列的数据
					List rowList = new ArrayList(1);
					rowList.add(new Object[]{obj});
					dataModelList.add(new MemCachedProcedureDataModel(rowList, new String[]{parame.getName()}, parame.getName()));
				}
			}
		}

		// Only the result set last held in rs is closed here. Closing the connection is safe for
		// the models because createRowList has already copied all their rows.
		DBUtils.closeResultSet(rs);
		DBUtils.closeConnection(connection);
		DBUtils.closeStatement(statement);

		return (ProcedureDataModel[])dataModelList.toArray(new ProcedureDataModel[dataModelList.size()]);
	}

	//行数超过maxMemRowCount时使用DiskCacheProcereDataModel
	private synchronized ProcedureDataModel createDataModeByResultSet(ResultSet rs, boolean isOracle, String resultSetName) throws SQLException, TableDataException{
		// Records each name once, and never for Oracle dialects.
		if(!resultNames.contains(resultSetName) && !isOracle){
			resultNames.add(resultSetName);
		}

		ResultSetMetaData meta = rs.getMetaData();
		List rowList = createRowList(rs, meta, isOracle);

		// With maxMemRowCount 1000, a 1500-row result goes to the disk cache and a 1000-row one
		// stays in memory. Either way the full row list is read into memory before this choice.
		if(maxMemRowCount > 0 && rowList.size() > maxMemRowCount){
			return new DiskCacheProcereDataModel(rowList, creatColumnName(meta), resultSetName);
		}
		
		return new MemCachedProcedureDataModel(rowList, creatColumnName(meta), resultSetName);
	}
	
	
	/**
	 * 读出结果集的全部行
	 * @throws SQLException
	 * @throws TableDataException
	 */
	private synchronized List createRowList(ResultSet rs, ResultSetMetaData meta, boolean isOracle) throws TableDataException, SQLException {
		List rowList = new ArrayList();
		int columnCount = meta.getColumnCount();
		Object[] row;
		try {
			// Column type codes are read once before the row loop, so each cell only checks an
			// array entry.
			int[] oracleDateFlg = new int[columnCount];
			if (meta != null) {
				for (int i = 0; i < columnCount; i++) {
					oracleDateFlg[i] = meta.getColumnType(i + 1);
				}
			}

			while (rs.next()) {
				 row = new Object[columnCount];

				//读取记录
				for (int j = 0; j < columnCount; j++) {
					try {
						if(isOracle){
							//原 Date 类型
							if(oracleDateFlg[j] == java.sql.Types.DATE){
								// The value arrives as a java.sql.Timestamp rather than whatever
								// getObject would give.
								row[j] = rs.getTimestamp(j + 1);
							} else {
								row[j] = rs.getObject(j + 1);
							}
						} else {
							row[j] = rs.getObject(j + 1);
						}

					} catch (SQLException sexp) {
						// A failure on one cell leaves null in that cell, and the row is still
						// kept.
						row[j] = null;
					}
				}

				rowList.add(row);
			}
		} catch (Exception exp) {
			// Any other failure while reading closes the statement and connection, logs the cause
			// if one exists, and is rethrown as TableDataException. A failed close is only logged.
			try{
				release();
			} catch (Exception exp2){
				FRContext.getLogger().error("Error happens while releaseConnection");
			}

			Throwable ex = exp.getCause();
			if (ex != null) {
				FRContext.getLogger().error("Caused By:" + ex.getMessage(), ex);
			}
			throw new TableDataException(exp.getMessage(), exp);
		}

		return rowList;
	}
	
	private String[] creatColumnName(ResultSetMetaData meta) throws SQLException {
		int colCount = meta.getColumnCount();
		String[] columnName = new String[colCount];

		for (int i = 0; i < colCount; i++) {
			// 存储过程可能返回空的字段名，这里补上默认列名
			String fName = meta.getColumnName(i + 1);
			if (ComparatorUtils.equals(fName, "")) {
				// An empty name gets a default from its position: index 0 gives Column, index 1
				// gives Column1 and index 3 gives Column3.
				fName = "Column" + (i == 0 ? "" : "" + i);
			}
			columnName[i] = fName;
		}

		return columnName;

	}
	
	/**
	 * Used on the error paths of creatCacheableDataModel and createRowList. The fields keep their
	 * references after closing.
	 */
	public void release() {
		DBUtils.closeStatement(statement);
		DBUtils.closeConnection(connection);
	}
	
	public com.fr.data.impl.Connection getDatabaseConnection() {
		return database;
	}
	
	public void setDatabaseConnection(com.fr.data.impl.Connection database) {
		this.database = database;
	}
	
	/**
	 * Builds the JDBC escape call, so "dbo.proc" with two parameters gives {call X(?,?)}, where X
	 * is the dialect's rendering of schema dbo and name proc. Only the last two dot-separated
	 * parts are used, so "a.b.c" keeps b and c. Zero parameters give empty parentheses.
	 */
	private String getCallQuery(Dialect dialect, int count) {
		StringBuffer sb = new StringBuffer();
		sb.append("{call ");

		String[] tables = query.split("\\.");
		Table table = null;
		if(tables.length > 1){
			table = new Table(tables[tables.length - 2], tables[tables.length - 1]);
		} else {
			table = new Table(tables[0]);
		}

		//需要考虑sqlserver的拥有者
		sb.append(dialect.table2SQL(table) + "(");

		for (int i = 0; i < count; i++) {
			sb.append('?');
			if (i != count - 1) {
				sb.append(',');
			}
		}

		sb.append(')');
		sb.append("}");
		return sb.toString();
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public StoreProcedureParameter[] getParameters() {
		return this.parameters;
	}
	
	public void setParameters(StoreProcedureParameter[] parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Keeps declaration order and drops only the parameters that prepareCall never binds a value
	 * to.
	 */
	public StoreProcedureParameter[] get_IN_Parameters() {
		StoreProcedureParameter[] parents = new StoreProcedureParameter[0];
		int size = this.parameters.length;

		for (int i = 0; i < size; i++) {
			if(this.parameters[i].getSchema() != 2147483645){
				parents = ArrayUtils.add(parents, this.parameters[i]);
			}
		}

		return parents;
	}
	
	//转成xml写进去和转化成xml读出来
	private String getParameterListString() {
		// Concatenates each parameter's toString. setParameterList reads this text back, so the
		// two must agree on the format.
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < parameters.length; i++){
			sb.append(parameters[i].toString());
		}
		return sb.toString();
	}

	private void setParameterList(String xmlString) {
		// Splits on ] and reads four pieces per parameter, in the order name, type, schema, value.
		// Each piece keeps the text after its first colon, so "[Name:a" gives a. Type and schema
		// must parse as integers, and eight pieces give two parameters.
		String[] paras = xmlString.split("]");

		int size = paras.length / 4;
		int j;
		StoreProcedureParameter[] parameters = new StoreProcedureParameter[size];

		for (int i = 0; i < paras.length;) {
			j = 0;

			StoreProcedureParameter parameterProvider = new StoreProcedureParameter();

			String name = paras[i + j++];
			String type = paras[i + j++];
			String schema = paras[i + j++];
			//表示参数的值
			String value = paras[i + j++];

			parameterProvider.setName(name.substring(name.indexOf(':') + 1)); //因为名字格式：[Name:x]
			parameterProvider.setSchema(Integer.parseInt(schema.substring(schema.indexOf(':') + 1)));
			parameterProvider.setType(Integer.parseInt(type.substring(type.indexOf(':') + 1)));
			parameterProvider.setValue(value.substring(value.indexOf(':') + 1));

			// i advances by four each pass, so i / 4 is the index of the parameter being built.
			parameters[i / PARAMETER_PROPERTY_COUNT] = parameterProvider;

			i = i + PARAMETER_PROPERTY_COUNT;
		}

		this.setParameters(parameters);
	}
	
	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}
	
	/**
	 * Evaluated once when the class loads, and isShareTableData reads the stored result.
	 */
	private static boolean shareAvailable = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.PERFORMCE_OPTIMISE.support();
	public boolean isShareTableData() {
		
		return shareAvailable && share;
	}

	public int getMaxMemRowCount() {
		return maxMemRowCount;
	}

	public void setMaxMemRowCount(int maxMemRowCount) {
		this.maxMemRowCount = maxMemRowCount;
	}
	
	private static final long serialVersionUID = 1L;

	/**
	 * Called for each child node. Each recognized tag sets one part of the state, and any other
	 * tag is ignored. When absent, Attributes falls back to share false and maxMemRowCount -1.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if("Attributes".equals(tagName)){
				setShare(reader.getAttrAsBoolean("share", false));
				setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
			}
			
			if ("Connection".equals(tagName)) {
				// A Connection element without a class attribute leaves the current database
				// unchanged.
				if(reader.getAttrAsString("class", null) != null){
					setDatabaseConnection(DataXMLUtils.readXMLConnection(reader));
				}
			} else if ("Query".equals(tagName)) {
				String q;
				if ((q = reader.getElementValue()) != null) {
					setQuery(q);
				}
			} else if ("ParamterList".equals(tagName)) {
				String parameterList;
				if ((parameterList = reader.getElementValue()) != null) {
					setParameterList(parameterList);
				}
			} else if ("ResultNames".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {					
					public void readXML(XMLableReader reader) {
						if(reader.isAttr()){
							// The list is cleared once, when the element's attributes are read and
							// before Name children are appended, so stored names replace any
							// already in memory.
							resultNames.clear();
						}
						
						if (reader.isChildNode()) {
							if("Name".equals(reader.getTagName())){
								String name;
								
								if ((name = reader.getElementValue()) != null) {
									resultNames.add(name);
								}
							}
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Attributes");
		// share is written only when true, and readXML's default of false restores the other case.
		if(share){
			writer.attr("share", share);
		}
		writer.attr("maxMemRowCount", getMaxMemRowCount()).end();
		
		if(database != null){
			DataXMLUtils.writeXMLConnection(writer, database);
		}
		
		writer.startTAG("Query").textNode(getQuery()).end();
		
		writer.startTAG("ParamterList").textNode(getParameterListString()).end();
		//仅仅使用12个
		writer.startTAG("ResultNames");  
		// At most the first 12 result names are saved, so any later ones are gone after a save and
		// reload.
		int size = Math.min(12, resultNames.size());
		for(int i = 0; i < size; i++){
			writer.startTAG("Name").textNode((String)resultNames.get(i)).end();
		}
		writer.end();
	}

	public String toString() {
		return "StoreProcedure";
	}
	
	public DataModel createDataModel(Calculator calculator) {
		// There is no result name to pick here, so the empty model is returned, while named
		// lookups go through the next overload.
		return DataModel.EMPTY_DATAMODEL;
	}

	public DataModel createDataModel(Calculator calculator, String columnName){
		return getProcedureDataModel(calculator, columnName);
	}
	
	public DataModel createDataModel(Calculator calculator, int maxRow) {
		// maxRow takes no part in the result.
		return createDataModel(calculator);
	}

	public Object clone() throws CloneNotSupportedException {
		// The lists are copied into new ArrayLists, so adding to or clearing them on the clone
		// leaves this object alone. The models, parameter array and database object themselves
		// stay shared.
		StoreProcedure storeProcedure = (StoreProcedure)super.clone();
		storeProcedure.setDatabaseConnection(this.getDatabaseConnection());
		storeProcedure.setParameters(this.getParameters());
		storeProcedure.setQuery(this.getQuery());
		storeProcedure.setMaxMemRowCount(this.getMaxMemRowCount());
		storeProcedure.dataModelList = new ArrayList();
		for(int i=0; i<dataModelList.size(); i++){
			storeProcedure.dataModelList.add(dataModelList.get(i));
		}
		storeProcedure.resultNames = new ArrayList();
		for(int i=0; i<resultNames.size(); i++){
			storeProcedure.resultNames.add(resultNames.get(i));
		}
		return storeProcedure;
	}

	public boolean equals(Object obj) {
		// Compares the database, the procedure name and the parameters only. share, maxMemRowCount
		// and the result names play no part.
		return obj instanceof StoreProcedure
		&& ComparatorUtils.equals(this.database, ((StoreProcedure) obj).getDatabaseConnection())
		&& ComparatorUtils.equals(this.query, ((StoreProcedure) obj).getQuery())
		&& ComparatorUtils.equals(this.parameters, ((StoreProcedure) obj).getParameters());
	}

}
