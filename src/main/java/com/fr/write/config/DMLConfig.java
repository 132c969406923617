/*
 * Turns a target table, an ordered list of column configs and a list of named submit jobs into
 * per-row database writes, which subclasses carry out through dmlSubmit. execute and
 * executeAndFeedback wrap the connection in an ExtractionSubmitter and pass it to extract, which
 * lets a DMLReport found in the calculator drive the action or otherwise runs it once. Each run
 * evaluates every column value and expands array values into one DMLColumnValues per output row:
 * paired by index when a column holds attachments, otherwise as a Cartesian product. It then
 * submits each row that is not all null and runs the submit jobs with that row's values pushed as
 * a namespace. Column SQL types used for where clauses are cached after the first lookup, and the
 * config reads and writes itself as XML and deep clones.
 */
package com.fr.write.config;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.list.IntList;
import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.SQLUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.js.WidgetName;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;
import com.fr.write.DBWritable;
import com.fr.write.DMLConfigJob;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class represents Data Manipulation Language configuration.
 *
 * To do data manipulation, this class can generate SQL statement like insert, update or
 * delete, but not select.When user call execute, real insert, update or delete operates
 * underlying database.
 */
public abstract class DMLConfig implements XMLable, ColumnRowRelated {
    public static final String XML_TAG = "DMLConfig";

    /**
     * Target table; null until set or read from XML. Insert SQL, the delete path and the
     * column-type lookup all read it.
     */
    protected Table table = null;
    /**
     * Ordered ColumnConfig entries. Index i here matches index i in every value row built from
     * them, in generateWhere and in run's column-name map.
     */
    protected List columnConfigList = new ArrayList();
    /**
     * NameSubmitJob entries, run in list order after each submitted row.
     */
    protected List submitJobList = new ArrayList();
    /**
     * Column metadata loaded lazily by checkColumnTypes and transient, so it is not serialized. An
     * empty array marks a failed lookup, so the lookup is not retried.
     */
    private transient ColumnInformation[] columnInformations = null;

    public Table getTable() {
        return this.table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * Adds a column configure to config list.
     *
     * @param cc ColumnConfig
     */
    public void addColumnConfig(ColumnConfig cc) {
        this.columnConfigList.add(cc);
    }

    /**
     * Returns column configure element count of config list.
     *
     * @return Size of column configure list.
     */
    public int getColumnConfigCount() {
        return this.columnConfigList.size();
    }

    /**
     * Return a column configure instacne by given index.
     *
     * @param index: Index.
     * @return Column configure.
     */
    public ColumnConfig getColumnConfig(int index) {
        return (ColumnConfig) this.columnConfigList.get(index);
    }

    /**
     * Remove all column configure element in config list.
     */
    public void clearColumnConfigs() {
        this.columnConfigList.clear();
    }

    /**
     * Adds a name-submitjob pair into this class.
     *
     * @param sj: Name-submitjob pair
     */
    public void addSubmitJob(NameSubmitJob sj) {
        this.submitJobList.add(sj);
    }

    /**
     * Returns the count name-submitjob pair in this class.
     *
     * @return: Pair count.
     */
    public int getSubmitJobCount() {
        return this.submitJobList.size();
    }

    /**
     * Return a name-submitjob pair instance by given index.
     *
     * @param index: Index
     * @return Name-submitjob pair.
     */
    public NameSubmitJob getSubmitJob(int index) {
        return (NameSubmitJob) this.submitJobList.get(index);
    }

    /**
     * Remove all name-submitjob pair in class.
     */
    public void clearSubmitJobs() {
        this.submitJobList.clear();
    }

    /**
     * Collects every cell the column values depend on. Values that are ColumnRowRelated report
     * their own cells, and strings starting with "=" are parsed as formulas; a parse failure is
     * logged and that column adds nothing. The set removes duplicates, so two columns reading the
     * same cell give it once, and the order of the result is not fixed.
     */
    public ColumnRow[] getRelatedColumnRows() {
        Set set = new HashSet();
        int count = this.getColumnConfigCount();
        for (int i = 0; i < count; i++) {
            Object value = this.getColumnConfig(i).getColumnValue();
            if (value instanceof ColumnRowRelated) {
                set.addAll(Arrays.asList(((ColumnRowRelated) value).getRelatedColumnRows()));
            } else if (value instanceof String && ((String) value).startsWith("=")) {//有可能是公式.
                try {
                    set.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray((String) value)));
                } catch (ANTLRException ex) {
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
            }
        }
        return (ColumnRow[]) set.toArray(new ColumnRow[0]);
    }

    /**
     * Executes this data maniplation condiguration. Real manipulation
     * submits to correspondent database by give Connection instance.
     *
     * @param conn:       Connection.
     * @param ctx:        Context.
     * @throws Exception: Execution exception.
     */
    public void execute(Connection conn, Calculator ctx) throws Exception {
        // No feedback collector is given, so run builds the column-name map only when submit jobs
        // exist.
        ExtractionSubmitter action = new ExtractionSubmitter(conn);

        // The config is stored in the calculator under DMLConfig.class only while extraction runs.
        // The finally block removes it and calls closeStatement even when extraction throws, so
        // statements held by subclasses are released.
        ctx.setAttribute(DMLConfig.class, this);
        try {
            //取单元格名.
            extract(ctx, this.getRelatedColumnRows(), (ColumnRow) ctx.getAttribute(ColumnRow.class), action);
        } finally {
            closeStatement(conn);
            ctx.removeAttribute(DMLConfig.class);
        }
    }

    /**
     * 执行update等动作，并且返回执行结果.
     *
     * @param conn   Connection
     * @param calc   环境
     * @return 结果
     * @throws Exception 异常
     */
    public DBFeedback executeAndFeedback(Connection conn, Calculator calc) throws Exception {
        // Unlike execute, this path passes a DBFeedback that receives each submitted row's column
        // map and the feedback of nested DMLConfigJob jobs. It neither stores the config as a
        // calculator attribute nor calls closeStatement.
        ExtractionSubmitter action = new ExtractionSubmitter(conn, new DBFeedback());

        extract(calc, getRelatedColumnRows(), (ColumnRow) calc.getAttribute(ColumnRow.class), action);
        return action.getFeedback();
    }

	/**
	 * When the calculator carries a DMLReport, the report gets the related cells, the current
	 * ColumnRow and the action, and returns a count. If there is no report, or the count is zero
	 * or less, the action runs once with row 0 against the calculator as it stands; a positive
	 * count skips that direct run.
	 */
	private static void extract(Calculator ctx, ColumnRow[] cra, ColumnRow columnRow, DBWritable.Action action) throws Exception {
		/*
         * 与报表有关
		 */
        int result = 0;
		DMLReport dmlReport = (DMLReport) ctx.getAttribute(DMLReport.class);
		if(dmlReport != null) {
			result = dmlReport.setCurrentColumnRow(cra, columnRow, ctx, action);
		}
        if (result <= 0) {
            /*
             * 与报表无关
			 */
            action.run(0, ctx);
        }
	}

    /**
     * 计算各列的值，并据此建立DMLColumnValues.
     *
     * @return DMLColumnValues
     */
    private DMLColumnValues[] rebuildDMLConfig(Calculator calc) throws CloneNotSupportedException {
        // Evaluates each column's configured value into ra in column order, then expands any array
        // values into rows. Called once per run of the submitter, so formulas see the calculator
        // state current at that point.
        Object[] ra = new Object[this.getColumnConfigCount()];
        for (int i = 0, size = this.getColumnConfigCount(); i < size; i++) {
            ra[i] = calculateColumnValue2DML(this.getColumnConfig(i).getColumnValue(), calc);
        }
        return extractByValues2Column(ra);
    }

    /**
     * Parameters and widget names are evaluated by name, formulas by their content, cell
     * references are resolved and converted to a plain value, and any other value passes through
     * unchanged. An evaluation error is logged and gives null for that column, which isAllNull
     * counts as empty.
     */
    private Object calculateColumnValue2DML(Object columnValue, Calculator calc) {
        //公式里计算值，否则不用处理
        if (columnValue instanceof Parameter) {
            //to do 参数也要向取变量值一样
            try {
                columnValue = calc.evalValue(((Parameter) columnValue).getName());
            } catch (UtilEvalError ue) {
                FRContext.getLogger().error(ue.getMessage(), ue);
                return null;
            }
        } else if (columnValue instanceof ColumnRow) {
            columnValue = CalculatorProviderContext.getValueConverter().result2Value(calc.resolveVariable(columnValue));
        } else if (columnValue instanceof Formula) {
            try {
                columnValue = calc.evalValue(((Formula) columnValue).getContent());
            } catch (UtilEvalError ue) {
                FRContext.getLogger().error(ue.getMessage(), ue);
                return null;
            }
        } else if (columnValue instanceof WidgetName) {
            // 参数, 普通控件
            try {
                columnValue = calc.evalValue(((WidgetName) columnValue).getName());
            } catch (UtilEvalError ue) {
                FRContext.getLogger().error(ue.getMessage(), ue);
                return null;
            }
        }

        // When both $$_NEWCHAR and $$_ORIGINALCHAR resolve, a string result is re-encoded: its
        // bytes in the first charset are decoded with the second. An unknown charset is logged and
        // the string is kept as it was. Both variables are resolved again inside the block and
        // cast to String.
        if (columnValue instanceof String && calc.resolveVariable("$$_NEWCHAR") != null && calc.resolveVariable("$$_ORIGINALCHAR") != null) {
            try {
                columnValue = new String(((String) columnValue).getBytes((String) calc.resolveVariable("$$_NEWCHAR")), (String) calc.resolveVariable("$$_ORIGINALCHAR"));
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return columnValue;
    }

    /**
     * Returns the index of the first column whose value is a non-empty FArray starting with an
     * Attachment, or -1. Example: {"a", FArray[att1, att2], FArray[1, 2, 3]} gives 1. An empty
     * array never qualifies.
     */
    private int getPrimaryIndex(Object[] ra) {
        for (int i = 0; i < ra.length; i++) {
            Object obj = ra[i];
            if (obj instanceof FArray && ((FArray) obj).length() > 0
                    && ((FArray) obj).elementAt(0) instanceof Attachment) {
                return i;
            }
        }
        return -1;
    }


    /**
     * construct DMLConfig.
     *
     * @return DMLColumnValues
     */
    public DMLColumnValues[] extractByValues2Column(Object[] dataArray) throws CloneNotSupportedException {
        // With no attachment column, rows are the Cartesian product of all array columns. With
        // one, there is exactly one row per element of that column.
        int primaryIndex = getPrimaryIndex(dataArray);
        List dmlConfigList = new ArrayList();

        if (primaryIndex == -1) { // 说明没有主键的概念,全部用笛卡尔积来.
            DMLColumnValues dmlColumnValues = new DMLColumnValues();
            dmlConfigList.add(dmlColumnValues);

            // The recursion starts from one empty row already in the list; addDMLConfig2List fills
            // it and appends clones for further array elements.
            addDMLConfig2List(dmlColumnValues, 0, dataArray, dmlConfigList);
            // 否则用主键的FArray长度来建立DMLConfig.
        } else {
            addDMLConfig2ListWithPrimary(dmlConfigList, dataArray, primaryIndex);
        }

        return (DMLColumnValues[]) dmlConfigList.toArray(new DMLColumnValues[dmlConfigList.size()]);
    }

    private void addDMLConfig2ListWithPrimary(List dmlConfigList, Object[] dataArray, int primaryIndex) throws CloneNotSupportedException {
        // One row per attachment element. Each row is filled column by column using that element's
        // index, so an attachment array of length 3 yields 3 rows whatever the other arrays'
        // lengths.
        FArray primaryArray = (FArray) dataArray[primaryIndex];
        for (int i = 0; i < primaryArray.length(); i++) {
            DMLColumnValues dmlColumnValues = new DMLColumnValues();
            dmlConfigList.add(dmlColumnValues);
            setDMLConfigValues(dmlColumnValues, 0, dataArray, primaryIndex, i);
        }
    }

    /**
     * Recurses one column per call, writing the value for this row index into slot cursor, until
     * cursor passes the last column.
     */
    private void setDMLConfigValues(DMLColumnValues dmlColumnValues, int cursor, Object[] dataArray, int primaryIndex, int primaryCursor) throws CloneNotSupportedException {
        if (cursor >= dataArray.length) {
            return;
        }
        FArray primaryArray = (FArray) dataArray[primaryIndex];
        Object obj = dataArray[cursor];
        if (obj instanceof FArray) {
            int len = ((FArray) obj).length();
            // Shorter arrays repeat their last element. Example: attachments of length 3 and a
            // column array [x, y] give x, y, y. An empty array gives "", and a non-array value is
            // copied into every row.
            int valIndex = primaryCursor < len ? primaryCursor : (len - 1);//数组的长度不够主键的长度, 就用数组的最后个值.
            obj = len == 0 ? "" : ((FArray) obj).elementAt(valIndex);
        }
        dmlColumnValues.set(cursor, obj);
        cursor++;
        setDMLConfigValues(dmlColumnValues, cursor, dataArray, primaryIndex, primaryCursor);
    }

    private void addDMLConfig2List(DMLColumnValues dmlColumnValues, int cursor, Object[] dataArray, List dmlColumnValuesList) throws CloneNotSupportedException {
        if (cursor >= dataArray.length) {
            return;
        }
        Object obj = dataArray[cursor];
        if (obj instanceof FArray) {
            int len = ((FArray) obj).length();
            // An empty array gets one "" element appended to the array object itself, so it
            // contributes a single row with an empty string instead of removing every row from the
            // product.
            if (0 == len) {
                ((FArray) obj).add("");
                len++;
            }
            for (int i = 0; i < len; i++) {
                // The first element reuses the incoming row. Each later element clones that row as
                // it stands after the previous element's recursion; deeper columns are then
                // overwritten by the recursion. Clones are appended right away, so the first
                // column varies slowest. Example: {FArray[1, 2], "x", FArray[a, b]} yields
                // (1,x,a), (1,x,b), (2,x,a), (2,x,b).
                DMLColumnValues newDMLColumnValues = dmlColumnValues;
                Object newObj = ((FArray) obj).elementAt(i);
                if (i > 0) {
                    newDMLColumnValues = (DMLColumnValues) dmlColumnValues.clone();
                    dmlColumnValuesList.add(newDMLColumnValues);
                }
                newDMLColumnValues.set(cursor, newObj);
                addDMLConfig2List(newDMLColumnValues, cursor + 1, dataArray, dmlColumnValuesList);
            }
        } else {
            dmlColumnValues.set(cursor, obj);
            addDMLConfig2List(dmlColumnValues, cursor + 1, dataArray, dmlColumnValuesList);
        }
    }

    /**
     * One output row's values, stored by column index.
     */
    public static class DMLColumnValues implements Serializable, Cloneable {
        private ArrayList values = new ArrayList();

        /**
         * Pads the list with nulls so any index can be written, even past the current end. FRFile
         * values are stored as their byte arrays.
         */
        protected void set(int index, Object value) {
            while (index >= values.size()) {
                values.add(null);
            }
            if (value instanceof FRFile) {
                values.set(index, ((FRFile) value).getBytes());
            } else {
                values.set(index, value);
            }
        }

        public Object get(int index) {
            return values.get(index);
        }

        protected int size() {
            return values.size();
        }

        protected Object[] toArray() {
            return values.toArray();
        }

        /**
         * Gives the copy a fresh list of values copied with BaseUtils.cloneObject, so the
         * Cartesian expansion can overwrite slots in the copy without touching its source row.
         */
        public Object clone() throws CloneNotSupportedException {
            DMLColumnValues result = (DMLColumnValues) super.clone();
            result.values = new ArrayList();
            for (int i = 0, size = size(); i < size; i++) {
                result.set(i, BaseUtils.cloneObject(this.get(i)));
            }

            return result;
        }
    }

    /**
     * The action handed to extract. It carries the connection and an optional feedback collector,
     * and uses the enclosing config's columns, jobs and dmlSubmit.
     */
    class ExtractionSubmitter implements DBWritable.Action {
        DBFeedback feedback;
        Connection conn;
        /**
         * Created on first request by getInsertedPreparedStatement and reused after that; close
         * releases it.
         */
        private PreparedStatement insertedPreparedStatement = null;

        ExtractionSubmitter(Connection conn) {
            this(conn, null);
        }

        ExtractionSubmitter(Connection conn, DBFeedback df) {
            this.conn = conn;
            this.feedback = df;
        }

        public DBFeedback getFeedback() {
            return feedback;
        }

        PreparedStatement getInsertedPreparedStatement() throws SQLException {
            if (insertedPreparedStatement == null) {
                insertedPreparedStatement = createInsertedPreparedStatement(conn);
            }
            return insertedPreparedStatement;
        }

        /**
         * Builds INSERT INTO table (c1,c2,...) VALUES (?,?,...) with one placeholder per column
         * config, and each column name is passed through the connection's dialect. Example:
         * columns a and b give two names and "?,?". Returns null when there are no column configs.
         */
        private PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
            IntList indexes = new IntList();
            List nameList = new ArrayList();
            List valueList = new ArrayList();
            Dialect dialect = DialectFactory.generateDialect(conn);
            int count = getColumnConfigCount();
            for (int i = 0; i < count; i++) {
                String columnName = getColumnConfig(i).getColumnName();
                nameList.add(dialect.column2SQL(columnName));
                valueList.add("?");
                indexes.add(i);
            }
            if (valueList.size() == 0) {
                return null;
            }

            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO ")
                    .append(getTable().toStatementSQLString(dialect))
                    .append(" (")
                    .append(StableUtils.join(nameList, ","))
                    .append(")")
                    .append(" VALUES")
                    .append(" (")
                    .append(StableUtils.join(valueList, ","))
                    .append(")");

            return conn.prepareStatement(sql.toString().toString());
        }

        public void close() throws SQLException {
            if (insertedPreparedStatement != null) {
                insertedPreparedStatement.close();
            }
        }

        public void run(int row, Calculator ctx) throws Exception {
            Map dataMap = null;
            // The column-name map is created only when a feedback collector or at least one submit
            // job needs it; otherwise dataMap stays null for dmlSubmit.
            if (feedback != null || getSubmitJobCount() > 0) {
                dataMap = new HashMap();
            }
            DMLColumnValues[] valuesArray = rebuildDMLConfig(ctx);
            for (DMLColumnValues values : valuesArray) {
                Object[] rowValues = values.toArray();
                // A row whose values are all null or Primitive.NULL is skipped entirely: no
                // submit, no feedback entry and no jobs. A row with no columns also counts as all
                // null.
                if (isAllNull(rowValues)) {
                    continue;
                }
                if (dataMap != null) {
                    // Keyed by column name, so two configs with the same name keep the later
                    // column's value. The map is refilled for each row.
                    for (int i = 0, len = getColumnConfigCount(); i < len; i++) {
                        String columnName = getColumnConfig(i).getColumnName();
                        dataMap.put(columnName, rowValues[i]);
                    }
                }
                // The subclass performs the actual write; its return count is not used here.
                dmlSubmit(conn, ctx, rowValues, dataMap);
                if (feedback != null) {
                    feedback.addFeedbackMap(dataMap);
                }
                // The row's values are pushed as a namespace so submit jobs can refer to them by
                // column name. The namespace is removed once the row's jobs have run.
                ParameterMapNameSpace nspace = ParameterMapNameSpace.create(dataMap);
                ctx.pushNameSpace(nspace);
                for (int i = 0, len = getSubmitJobCount(); i < len; i++) {
                    NameSubmitJob nameJob = getSubmitJob(i);
                    SubmitJob job = nameJob.getSubmitJob();
                    job.doJob(ctx);
                    // Feedback from a nested DMLConfigJob is merged only when this run collects
                    // feedback.
                    if (job instanceof DMLConfigJob && feedback != null) {
                        DBFeedback df = ((DMLConfigJob) job).getFeedback();
                        feedback.addFeedback(df);
                    }
                }
                ctx.removeNameSpace(nspace);
            }
        }

        private boolean isAllNull(Object[] objs) {
            for (int i = 0; i < objs.length; i++) {
                if (!(objs[i] == null || objs[i] == Primitive.NULL)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 执行数据库操作.
     *
     * @param conn       连接.
     * @param ctx        环境值.
     * @param columnData 数据值.
     * @param dataMap    列名与数据值的对应.
     * @return 返回执行结果.
     * @throws SQLException SQL异常.
     */
    protected abstract int dmlSubmit(Connection conn, Calculator ctx, Object[] columnData, Map dataMap) throws SQLException;

    /**
     * Reads out DMLConfig from xml.
     *
     * @param reader: XMLable reader.
     */
    public void readXML(XMLableReader reader) {
        // The attribute pass clears columns and jobs, so reading into an existing config replaces
        // them. Child nodes then add entries in document order, and a Table node replaces any
        // previous table.
        if (reader.isAttr()) {
            this.clearColumnConfigs();
            this.clearSubmitJobs();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Table".equals(tagName)) {
                this.table = new Table();
                reader.readXMLObject(this.table);
            } else if ("ColumnConfig".equals(tagName)) {
                ColumnConfig cc = new ColumnConfig();
                reader.readXMLObject(cc);
                this.addColumnConfig(cc);
            } else if ("NameSubmitJob".equals(tagName)) {
                NameSubmitJob nameJob = new NameSubmitJob();
                reader.readXMLObject(nameJob);
                this.addSubmitJob(nameJob);
            } else if ("SubmitJob".equals(tagName)) {// 兼容原来的, 原来的SubmitJob是没有name的.
                SubmitJob job = BaseXMLUtils.readSubmitJob(reader);
                if (job != null) {
                    NameSubmitJob nameJob = new NameSubmitJob();
                    nameJob.setSubmitJob(job);
                    this.addSubmitJob(nameJob);
                }
            }
        }
    }

    /**
     * Writes this class to XML.
     *
     * @param writer: XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes table, column configs and then submit jobs, the same order readXML accepts. A
        // null table or a null column config writes nothing.
        if (this.table != null) {
            this.table.writeXML(writer);
        }

        for (int i = 0, count = this.getColumnConfigCount(); i < count; i++) {
            ColumnConfig cc = this.getColumnConfig(i);
            if (cc != null) {
                cc.writeXML(writer);
            }
        }

        for (int i = 0, size = this.getSubmitJobCount(); i < size; i++) {
            this.getSubmitJob(i).writeXML(writer);
        }
    }

    /**
     * Generates Where of sql from this config.
     *
     * @param conn        Connection.
     * @param columnValue Array of data for this config.
     * @return Where object.
     */
    protected Where generateWhere(Connection conn, Object[] columnValue) {
        // Adds an equality condition for each key column, using the value at the same index in
        // columnValue. Returns null when no column is a key, which DeleteConfig.simpleSubmit turns
        // into -1 without deleting.
        Where where = null;
        for (int i = 0; i < this.getColumnConfigCount(); i++) {
            ColumnConfig cc = this.getColumnConfig(i);
            if (cc.isKey()) {
                if (where == null) {
                    where = new Where();
                }
                String columnName = cc.getColumnName();
                int type = getColumnType(columnName, conn);
                where.addColumn(columnName, type, SQLUtils.EQUALS, columnValue[i]);
            }
        }
        return where;
    }

    /**
     * Returns column type of given name.
     *
     * @param columnName Column name
     * @param conn       Connection.
     * @return Column type
     */
    protected int getColumnType(String columnName, Connection conn) {
        // Matches the name case-insensitively against the table's cached metadata. An unknown
        // name, or a failed metadata lookup, gives Types.NULL.
        checkColumnTypes(conn);
        for (int i = 0; i < this.columnInformations.length; i++) {
            if (columnName.equalsIgnoreCase(this.columnInformations[i].getColumnName())) {
                return this.columnInformations[i].getColumnType();
            }
        }
        return Types.NULL;
    }

    /**
     * Runs the metadata query built from createSelectSQL for the table once per instance. On
     * failure it logs and caches an empty array, so later calls skip the query and every lookup
     * gives Types.NULL.
     */
    private void checkColumnTypes(Connection conn) {
        if (this.columnInformations == null) {
            Dialect dialect = DialectFactory.generateDialect(conn);
            String sqlString = DataUtils.createSelectSQL(this.table, dialect);
            try {
                this.columnInformations = DBUtils.checkInColumnInformation(conn, sqlString);
            } catch (Exception ex) {
                FRContext.getLogger().error(ex.getMessage());
                this.columnInformations = new ColumnInformation[0];
            }
        }
    }

    /**
     * Hook called from execute's finally block. The base version holds no statements and does
     * nothing.
     */
    protected void closeStatement(Connection conn) throws SQLException {
    }

    /**
     * Renders "(name1, name2) values(value1, value2)" from the column configs in list order, or an
     * empty string when there are none.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        if (this.getColumnConfigCount() > 0) {
            buffer.append('(').append(
                    StableUtils.join(
                            StableUtils.map(this.columnConfigList, toName),
                            ", "
                    )
            ).append(") values").append(
                    "(" + StableUtils.join(
                            StableUtils.map(this.columnConfigList, toValue),
                            ", "
                    ) + ")");
        }

        return buffer.toString();
    }

    /**
     * Stateless mappers shared by every instance and used only by toString.
     */
    private static Mapper toName = new Mapper() {
        public Object map(int i, Object item, List list) {
            return ((ColumnConfig) item).getColumnName();
        }
    };

    private static Mapper toValue = new Mapper() {
        public Object map(int i, Object item, List list) {
            return ((ColumnConfig) item).getColumnValue();
        }
    };

    /**
     * Deep-copies the table, each column config and each submit job into new lists. The cached
     * column metadata reference is carried over by super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        DMLConfig config = (DMLConfig) super.clone();
        if (table != null) {
            config.table = (Table) table.clone();
        }
        if (columnConfigList != null) {
            config.columnConfigList = new ArrayList();
            for (int i = 0; i < getColumnConfigCount(); i++) {
                config.addColumnConfig((ColumnConfig) getColumnConfig(i).clone());
            }
        }
        if (submitJobList != null) {
            config.submitJobList = new ArrayList();
            for (int i = 0; i < this.submitJobList.size(); i++) {
                config.submitJobList.add(this.getSubmitJob(i).clone());
            }
        }

        return config;
    }

    protected String getColumnName(int i) {
        return getColumnConfig(i).getColumnName();
    }
}
