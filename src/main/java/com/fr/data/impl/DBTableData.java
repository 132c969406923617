/*
 * Describes a table data backed by a database connection and an SQL query, with an optional page
 * query, a sharing flag and an in-memory row limit. createDataModel resolves parameters through
 * the calculator and substitutes them into the query. It then hands the result to the registered
 * data model creator, or to the default one when none is registered. Parameters that were not set
 * explicitly are derived from the query text on first use. The XML form is read and written one
 * child node at a time, as Attributes, Connection, Query and PageQuery.
 */
package com.fr.data.impl;

import com.fr.base.FRCoreContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据库数据表描述.
 * <p/>
 * 语法:
 * <pre>
 * &lt;DBTableData&gt;
 * &lt;Connection class=""&gt;...&lt;/Connection&gt;
 * &lt;Attributes share="true" maxMemRowCount="100"/&gt;
 * &lt;Query&gt;Query SQL Statement&lt;/Query&gt;
 * &lt;PageQuery&gt;Page Query SQL Statement&lt;/PageQuery&gt;
 * &lt;/DBTableData&gt;
 * </pre>
 */
public class DBTableData extends AbstractParameterTableData implements XMLable {

    /**
     * 是否允许进行表数据的共享
     */
    private static boolean shareAvailable = true;

    static {
        // Computed once when the class loads; when it is false, isShareTableData returns false
        // whatever the per-instance share flag holds.
        shareAvailable = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.PERFORMCE_OPTIMISE.support();
    }

    /**
     * 是否共享TableData，以提高效率
     */
    private boolean share = false;

    /**
     * 数据连接
     */
    private Connection database;
    /**
     * 查询语句
     */
    private String query;

    /**
     * 在内存中缓存的最大行数
     */
    private int maxMemRowCount = -1;

    /**
     * 分页查询的SQL语句
     */
    private String pageQuerySql = null;

    /**
     * 构造函数.
     */
    public DBTableData() {
        this("sun.jdbc.odbc.JdbcOdbcDriver", "", "", "", ""); //$NON-NLS-1$
    }

    /**
     * 构造函数.
     *
     * @param driverName 驱动名
     * @param databaseUrl 数据库url
     * @param username 用户名
     * @param password 密码
     * @param query 查询语句
     */
    public DBTableData(String driverName, String databaseUrl,
                       String username, String password, String query) {

        // Builds a JDBCDatabaseConnection from the four strings and delegates to the two-argument
        // constructor.
        this(new JDBCDatabaseConnection(driverName, databaseUrl, username, password), query);
    }

    /**
     * 构造函数.
     *
     * @param dbc 数据连接
     * @param query 查询语句
     */
    public DBTableData(Connection dbc, String query) {

        setDatabase(dbc);
        setQuery(query);
    }

    /**
     * 返回数据连接
     *
     * @return 数据连接
     */
    public Connection getDatabase() {
        return this.database;
    }

    /**
     * 设置数据连接
     *
     * @param database 数据连接
     */
    public void setDatabase(Connection database) {
        this.database = database;
    }

    /**
     * 返回查询语句
     *
     * @return 查询语句
     */
    public String getQuery() {
        return this.query;
    }

    public String getPageQuerySql() {
        return pageQuerySql;
    }

    public void setPageQuerySql(String pageQuerySql) {
        this.pageQuerySql = pageQuerySql;
    }

    /**
     * 返回内存中要缓存的最大行数
     *
     * @return 内存中要缓存的最大行数
     * @see #setMaxMemRowCount
     */
    public int getMaxMemRowCount() {

        return this.maxMemRowCount;
    }

    /**
     * 设置内存中要缓存的最大行数,若令其小于0, 则表示全部保存
     *
     * @param maxMemRowCount 内存中要缓存的最大行数
     * @see #getMaxMemRowCount
     */
    public void setMaxMemRowCount(int maxMemRowCount) {

        this.maxMemRowCount = maxMemRowCount;
    }

    /**
     * 是否共享TableData，提高效率
     *
     * @return 是则返回true
     */
    public boolean isShare() {
        return this.share;
    }

    /**
     * 设置是否共享TableData，提高效率
     *
     * @param share 是否共享
     */
    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isShareTableData() {
        return shareAvailable && share;
    }

    /**
     * 设置查询语句.
     *
     * @param query 查询语句
     */
    public void setQuery(String query) {

        this.query = query;
    }

    /**
     * 构造数据表模型对象
     *
     * @param calculator 计算器
     * @return 数据模型对象
     */

    public DataModel createDataModel(Calculator calculator) {
        // Delegates with rowLimit 0, so the query is not converted.
        return this.createDataModel(calculator, 0);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int rowLimit) {
        // Parameters are resolved first and then substituted into the query text; beyond this,
        // rowLimit matters only when it equals -100, which sends the query through
        // SqlUtils.tryConvertToNoRecord.
        String newQuery = this.getNewQuery(this.processParameters(calculator));
        if (rowLimit == -100) {
            newQuery = SqlUtils.tryConvertToNoRecord(newQuery);
        }
        SynchronizedLiveDataModelUtils.DataModelCreator creator = SynchronizedLiveDataModelUtils.getSheetExecuter();
        // A creator registered with SynchronizedLiveDataModelUtils takes precedence; otherwise the
        // default DB data model is built from the same query.
        return creator != null ? creator.createDBDataModel(this, newQuery) : SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, newQuery);
    }

    /**
     * 将复杂的SQL语句化简
     *
     * @param cqs 原先的SQL语句
     * @return 化简后的SQL语句
     */
    public String simplifySQL(String cqs) {
        // The lowercase where is looked for first, and the uppercase form only when no lowercase
        // one exists.
        int index = cqs.indexOf("where") == -1 ? cqs.indexOf("WHERE") : cqs.indexOf("where");

        if (index == -1) {
            return new StringBuffer().append(cqs).append(" where 1=2").toString();
        }

        // Skips where keywords that sit inside brackets. For select * from (select a from t where
        // x=1) s where y=2, the first where has one unmatched open bracket before it, so the
        // search moves on to the outer where, which has none; the result is select * from (select
        // a from t where x=1) s where 1=2.
        while (hasFoundSingleBracket(cqs, index)) {
            int start = index + "where".length();
            index = cqs.indexOf("where", start);
            // If no further lowercase match follows, the uppercase form is tried from the same
            // start.
            if (index == -1) {
                index = cqs.indexOf("WHERE", start);
            }
        }

        // When every where lies inside brackets, the search ends at -1; the bracket check then
        // sees no characters, the loop stops, and the condition is appended to the whole statement
        // instead.
        if (index == -1) {
            return new StringBuffer().append(cqs).append(" where 1=2").toString();

        }
        return new StringBuffer(cqs.substring(0, index)).append("where 1=2").toString();
    }

    /**
     * 判断一个字符串中将要出现Where的地方的括号数
     * 左括号数等于右括号数的时候,括号数为0,返回false
     *
     * @param cqs   原先的SQL语句
     * @param index 进行查询的结束位置
     * @return 如果各种括号相等返回真,否则返回false
     */
    private boolean hasFoundSingleBracket(String cqs, int index) {
        // Counts open minus close brackets in the text before index; a nonzero balance means index
        // lies inside an unclosed bracket.
        int count = 0;
        for (int i = 0; i < index; i++) {
            char c = cqs.charAt(i);
            if (c == '(') {
                count++;
            } else if (c == ')') {
                count--;
            }
        }
        return count != 0;
    }

    /**
     * 根据行数创建出最适合的数据集.
     * <ul>
     * <li>maxMemRowCount小于0, 或结果集行数小于maxMemRowCount时, 全部在内存中缓存(MemCachedDBDataModel)</li>
     * <li>否则使用磁盘缓存(DiskCacheDBDataModel)</li>
     * </ul>
     *
     * @param conn  连接
     * @param query 查询语句
     * @param maxMemRowCount 在内存中缓存的最大行数, 若该参数设置为小于0,则全部放入内存中
     * @return 数据集对象
     */
    public static AbstractDBDataModel createCacheableDBResultSet(Connection conn, String query, long maxMemRowCount) {
        AbstractDBDataModel db = new DiskCacheDBDataModel(conn,query);
        // A negative limit selects the in-memory model without counting rows.
        if(maxMemRowCount < 0L){
            //说明要求全部放入内存中
            db = new MemCachedDBDataModel(conn, query);
        }else{
            // Otherwise the disk model is asked for a row count. With a limit of 100, a count of
            // 40 switches to the memory model, while a count of 100 or more, or a negative count,
            // keeps the disk model.
            int rowCount = db.shortcutGetRowCount();
            if(rowCount >= 0 && rowCount < maxMemRowCount){
                //说明结果集小于可以容纳在内存中的大小
                db = new MemCachedDBDataModel(conn, query);
            }
        }
        return db;
    }


    protected Parameter[] processParameters(Calculator calculator) {
        // 未定义参数时从查询语句中分析参数
        if(parameters == null || ComparatorUtils.equals(parameters, new Parameter[0])){
            // The analyzed parameters are stored in the field, so the query is parsed only while
            // that field is null or empty, and a later setQuery does not analyze it again.
            parameters = ParameterHelper.analyze4Parameters(getQuery(), false);
        }

        // Calculator.processParameters resolves the stored parameters against the calculator, and
        // the result is converted back to Parameter objects for getNewQuery.
        return Parameter.providers2Parameter(Calculator.processParameters(calculator, this.parameters));
    }

    protected String getNewQuery(Parameter[] parameters) {

        return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), parameters);
    }

    /**
     * 设置参数.
     *
     * @param parameters 用户自定义参数
     */
    public void setParameters(Parameter[] parameters) {

        this.parameters = parameters;
    }

    /**
     * 读取XML.
     *
     * @param reader XML输入流
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {//属性标签
                // A missing share attribute reads as false and a missing maxMemRowCount as -1,
                // which matches writeXML, where share is written only when true.
                setShare(reader.getAttrAsBoolean("share", false));
                setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            } else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
                //数据库仓库的连接
                if (reader.getAttrAsString("class", null) != null) setDatabase(DataXMLUtils.readXMLConnection(reader));
            } else if ("Query".equals(tagName)) {//查询语句
                String query;
                if ((query = reader.getElementValue()) != null) setQuery(query);
            } else if ("PageQuery".equals(tagName)) {//分页查询语句
                String query;
                if ((query = reader.getElementValue()) != null) setPageQuerySql(query);
            }
        }
    }

    /**
     * 输出XML.
     *
     * @param writer Xml file's writer.
     */
    public void writeXML(XMLPrintWriter writer) {

        super.writeXML(writer);

        writer.startTAG("Attributes");
        if (share)
            writer.attr("share", share);
        writer.attr("maxMemRowCount", getMaxMemRowCount()).end();
        if (database != null)
            DataXMLUtils.writeXMLConnection(writer, database);
        // Query is always written, but PageQuery only when it is set, so readXML leaves
        // pageQuerySql null for output without it.
        writer.startTAG("Query").textNode(getQuery()).end();
        if (this.pageQuerySql != null) {
            writer.startTAG("PageQuery").textNode(this.pageQuerySql).end();
        }
    }

    public String toString() {
        return new StringBuffer().append(database).append("[Query:").append(getQuery()).append("]").toString();
    }

    /**
     * 克隆.
     *
     * @return 克隆得到的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        DBTableData td = (DBTableData) super.clone();
        // The clone shares the same Connection object by reference rather than a copy.
        td.setDatabase(getDatabase());
        td.setQuery(getQuery());
        td.setMaxMemRowCount(getMaxMemRowCount());
        td.setPageQuerySql(getPageQuerySql());
        return td;
    }

    /**
     * 判断与另外一个对象是否相等.
     *
     * @param obj 另外一个对象
     * @return 如果与另外一个对象相等返回true
     */
    public boolean equals(Object obj) {
        // The share flag takes no part in equality, while query, connection, row limit and page
        // query do.
        return obj instanceof DBTableData && super.equals(obj)
                && ComparatorUtils.equals(this.query, ((DBTableData) obj).query)
                && ComparatorUtils.equals(this.database, ((DBTableData) obj).database)
                && this.maxMemRowCount == ((DBTableData) obj).maxMemRowCount
                && ComparatorUtils.equals(this.pageQuerySql, ((DBTableData) obj).pageQuerySql);
    }
}
