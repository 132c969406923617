/*
 * Wraps the SAP connector library entirely through reflection so that callers can look up
 * functions, describe their parameters and read table data without compile-time links to either
 * API generation. Each public operation follows the same sequence: resolve a named connection,
 * obtain its repository, fetch a function template and function, fill import or table parameters,
 * execute, read the result tables, and finally release through quitConnection. The major Java
 * version picks one of two API styles at every step: below 5 the older JCO classes are used, and
 * from 5 on the JCoDestination-based API is used. The setValue argument order differs between the
 * two styles. Static fields cache the String and Object Class objects, and a fixed map translates
 * remote type names into Java type names for the SAPInput and SAPOutput descriptors.
 */
package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StableUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; the stringClass and objectClass caches are shared by every method and
 * are filled lazily on first use.
 */
public class SAPUtils {
    /**
     * Threshold compared with StableUtils.getMajorJavaVersion(); values below it take the older
     * JCO branch, and 5 or higher take the JCoDestination branch.
     */
    private static final int JDK5 = 5;
    /**
     * Maps the type name returned by getTypeAsString to the Java type name shown to callers; a
     * name not present here is reported as "INVALID" by the callers that build SAPInput or
     * SAPOutput. The anonymous subclass fills the map in its instance initializer.
     */
    private static final Map TypeMap = new HashMap() {
        {
            put("CHAR", "String");
            put("BYTE", "byte[]");
            put("INT", "Integer");
            put("INT1", "Integer");
            put("INT2", "Integer");
            put("FLOAT", "Double");
            put("BCD", "BigDecimal");
            put("DATE", "Date");
            put("NUM", "String");
            put("STRING", "String");
            put("XSTRING", "byte[]");
            put("DECF16", "Double");
            put("DECF34", "Double");
            put("TIME", "Date");
        }
    };
    /**
     * 按连接名取得连接.
     *
     * @param key 连接名
     * @throws Exception 异常
     * @return Object
     */
    public static Object getConnection(String key) throws Exception {
        // The data source registered under key must be a SAPDatabaseConnection, otherwise the cast
        // throws ClassCastException; the raw connection object it yields is what every reflective
        // call below receives.
        SAPDatabaseConnection sapDatabase = (SAPDatabaseConnection) DatasourceManager.getInstance().getConnection(key);
        return sapDatabase.getConnection();
    }

    /**
     * 取得repository.
     *
     * @param connection 连接
     * @throws Exception 异常
     * @return Object
     */
    public static Object getRepository(Object connection) throws Exception {
        Object repository = null;
        // For the older API, the repository is built by calling the JCO$Repository(String,
        // connection-class) constructor with the fixed name "Repository". The lookup uses the
        // connection's exact runtime class as the second parameter type.
        if (StableUtils.getMajorJavaVersion() < JDK5) {//JDK1.4
            // The ternary loads java.lang.String into the shared stringClass cache on first use
            // and reuses it afterwards; the same pattern recurs throughout the file.
            Constructor constructor = GeneralUtils.classForName("com.sap.mw.jco.JCO$Repository").
                getConstructor(new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                            connection.getClass()});
            repository = constructor.newInstance(new Object[] {"Repository", connection});
        } else {
            // The newer API exposes the repository directly through a no-argument getRepository on
            // the connection object.
            Method getRepositoryMethod = connection.getClass().getMethod("getRepository");
            repository = getRepositoryMethod.invoke(connection);
        }
        return repository;
    }

    /**
     * 取得function template.
     *
     * @param repository repository
     * @param functionName function名
     * @throws Exception 异常
     * @return Object
     */
    public static Object getFunctionTemplate(Object repository, String functionName) throws Exception {
        // Looks up a public getFunctionTemplate(String) on whatever class the repository has at
        // run time, so any repository type with that signature works.
        Method getFunctionTemplateMethod = repository.getClass().getMethod("getFunctionTemplate",
            new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
        return getFunctionTemplateMethod.invoke(repository, new Object[] {functionName});
    }

    /**
     * 取得function.
     *
     * @param functionTemplate template
     * @throws Exception 异常
     * @return Object
     */
    public static Object getFunction(Object functionTemplate) throws Exception {
        // The template acts as a factory, and each getFunction call produces the function object
        // whose parameter lists are filled and executed later.
        Method getFunctionMethod = functionTemplate.getClass().getMethod("getFunction");
        return getFunctionMethod.invoke(functionTemplate);
    }

    /**
     * 取得输入参数列表.
     *
     * @param function function
     * @throws Exception 异常
     * @return 参数列表
     */
    public static Object getImportParameterList(Object function) throws Exception {
        // Returns the import parameter record of the function; callers treat a null result as a
        // function with no inputs.
        Method getImportParameterListMethod = function.getClass().getMethod("getImportParameterList");
        return getImportParameterListMethod.invoke(function);
    }

    /**
     * 取得表参数列表.
     *
     * @param function function
     * @throws Exception 异常
     * @return Object
     */

    public static Object getTableParameterList(Object function) throws Exception {
        // Returns the table parameter record; both the input tables written before execution and
        // the result tables read after it come from this object.
        Method getTableParameterListMethod = function.getClass().getMethod("getTableParameterList");
        return getTableParameterListMethod.invoke(function);
    }

    /**
     * 根据jdk版本取得相应的function
     *
     * @param function function
     * @param connection 连接
     * @throws Exception 异常
     */
    public static void executeFunction(Object function, Object connection) throws Exception {
        // Older API: execute belongs to the connection and takes the function. getDeclaredMethod
        // finds it only if it is declared on the connection's own runtime class with the
        // function's exact runtime class as parameter type.
        if (StableUtils.getMajorJavaVersion() < JDK5) {//JDK1.4 
            try {
                Method executeMethod = connection.getClass().
                    getDeclaredMethod("execute", new Class[] {function.getClass()});
                executeMethod.invoke(connection, new Object[] {function});
            } catch (IllegalAccessException iae) {
                // IllegalAccessException is only logged, so the caller continues as if execution
                // happened; other reflection failures, such as a missing method or an exception
                // inside execute, propagate to the caller.
                FRContext.getLogger().error(iae.getMessage(), iae);
            }
        } else {
            try {
                // Newer API: the function executes itself against a destination, so the
                // JCoDestination class is resolved by name to select the execute(JCoDestination)
                // overload.
                Class jCoDestination = GeneralUtils.classForName("com.sap.conn.jco.JCoDestination");
                Method getRepositoryMethod = function.getClass().getMethod("execute", new Class[] {jCoDestination});
                getRepositoryMethod.invoke(function, new Object[] {connection});
            } catch (IllegalAccessException iae) {
                FRContext.getLogger().error(iae.getMessage(), iae);
            } catch (ClassNotFoundException cnfe) {
                // A missing JCoDestination class is logged and swallowed, which leaves the
                // function unexecuted while the caller goes on to read its tables.
                FRContext.getLogger().error(cnfe.getMessage(), cnfe);
            }
        }
    }

    /**
     * JDK1.4则执行JCO.Connection的disconnect(),
     * JDK1.5则关闭JCoRepository
     *
     * @param connection 连接
     * @param repository repository
     * @throws Exception 异常
     */
    public static void quitConnection(Object connection, Object repository) throws Exception {
        // Older API: the connection is disconnected and the repository argument is ignored. Newer
        // API: only repository.clear() is called, and the connection object is left untouched.
        if (StableUtils.getMajorJavaVersion() < JDK5) {//JDK1.4
            try {
                // Despite its variable name, this holds the no-argument disconnect method of the
                // connection.
                Method getFunctionTemplateMethod = connection.getClass().getMethod("disconnect");
                getFunctionTemplateMethod.invoke(connection);
            } catch (IllegalAccessException iae) {
                FRContext.getLogger().error(iae.getMessage(), iae);
            }
        } else {
            try {
                Method clearMethod = repository.getClass().getMethod("clear");
                // An empty argument array is passed because clear takes no parameters.
                clearMethod.invoke(repository, new Object[0]);
            } catch (IllegalAccessException iae) {
                FRContext.getLogger().error(iae.getMessage(), iae);
            }
        }
    }

    /**
     * 按连接名、函数名、以及不同版本的JDK取得sapinput.
     *
     * @param conName 连接名
     * @param bapiName 函数名
     * @throws Exception 异常
     * @return sap 输入
     */
    private static SAPInput[] getBapiInput4DifferentJDK(String conName, String bapiName) throws Exception {
        // Describes the import parameters of bapiName without executing it. Each field becomes an
        // SAPInput numbered from 1 and paired with a placeholder parameter named from its 0-based
        // index.
        Object connection = getConnection(conName);
        // The connection and repository are obtained outside the try, so a failure here propagates
        // without reaching quitConnection.
        Object repository = getRepository(connection);// clear
        SAPInput[] allinput = null;
        List list = null;
        try {
            Object function = getFunction(getFunctionTemplate(repository, bapiName));
            Object importlist = getImportParameterList(function);
            if (importlist != null) {
                // The field count unboxes from the reflective Integer result and sizes the list
                // and the loop; zero fields produce an empty list and therefore an empty array.
                int fieldcount = (Integer) importlist.getClass().getMethod("getFieldCount").invoke(importlist);
                list = new ArrayList(fieldcount);
                SAPInput input;
                for (int i = 0; i < fieldcount; i++) {
                    input = new SAPInput();
                    // 取得名和类型
                    input.setNo(Integer.toString(i + 1));
                    // Metadata is fetched again on every iteration and queried by field index for
                    // the name and the type string.
                    Object recordMetaData = importlist.getClass().getMethod("getMetaData").invoke(importlist);
                    Object nameObj = recordMetaData.getClass().getMethod("getName", new Class[] {int.class}).
                        invoke(recordMetaData, new Object[] {new Integer(i)});
                    Object type = recordMetaData.getClass().getMethod("getTypeAsString", new Class[] {int.class}).
                        invoke(recordMetaData, new Object[] {new Integer(i)});
                    String typestr = (String) type;
                    input.setParaName((String) nameObj);
                    input.setType(typestr);
                    input.setReturnName("");

                    //set type
                    String datatype = (String) TypeMap.get(typestr);
                    // Example: a field whose type string is "BCD" gets data type "BigDecimal",
                    // while a type string absent from TypeMap gets "INVALID".
                    input.setDataType(datatype != null ? datatype : "INVALID");

                    // 取得对应参数（自定义）
                    String corres = new StringBuffer().append("saparam").append(i).toString();

                    input.setCorresPara(corres);
                    list.add(input);
                }

            }
            // A null import parameter list leaves list null, and that is turned into an empty
            // array rather than null.
            if (list == null) {
                allinput = new SAPInput[0];
            } else {
                allinput = (SAPInput[]) list.toArray(new SAPInput[list.size()]);
            }
        } finally {
            // Runs whether or not the metadata walk succeeded, releasing the connection or
            // clearing the repository according to the Java version.
            quitConnection(connection, repository);
        }

        return allinput;
    }

    /**
     * 按连接名、函数名、自适应各个JAVA版本取得sapinput.
     *
     * @param conName 连接名
     * @param bapiName 函数名
     * @return sap输入
     */
    public static SAPInput[] getBapiInput(String conName, String bapiName) {
        // Converts every exception into a logged error and a null result, so callers must
        // distinguish null (failure) from an empty array (no inputs).
        try {
            return getBapiInput4DifferentJDK(conName, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 按函数名和conname 取得函数name集合.
     *
     * @param name 函数名
     * @param conname 连接名
     * @return 函数名集合
     */
    public static SAPFunction[] searchFunction(String name, String conname) {
        // Same error contract as getBapiInput: any failure, including a null name, is logged and
        // yields null.
        try {
            return searchFunction4DifferentJDK(name, conname);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 适应各个jdk版本取得函数名集合.
     *
     * @param name 函数名
     * @param conname 连接名
     * @throws Exception
     * @return 函数集合
     */
    private static SAPFunction[] searchFunction4DifferentJDK(String name, String conname) throws Exception {
        Object connection = getConnection(conname);
        Object repository = getRepository(connection);
        SAPFunction[] functions = null;

        try {
            Method setValueMethod;
            // Uses the remote RFC_FUNCTION_SEARCH function, whose FUNCNAME input takes a wildcard
            // pattern and whose FUNCTIONS table lists the matches.
            Object function = getFunction(getFunctionTemplate(repository, "RFC_FUNCTION_SEARCH"));
            Object importlist = getImportParameterList(function);
            Object tableparlist = getTableParameterList(function);
            // Builds a contains-style pattern from the trimmed, upper-cased name; for example "
            // bapi_user " becomes "*BAPI_USER*". A null name throws NullPointerException here.
            Object value = new StringBuffer().append("*").append
                (name.toUpperCase().trim()).append("*").toString();
            int major = StableUtils.getMajorJavaVersion();
            // The two branches look up the same setValue(String, String) signature but pass the
            // arguments in opposite order: (value, field name) for the older API and (field name,
            // value) for the newer one.
            if (major < JDK5) {
                setValueMethod = importlist.getClass().getMethod("setValue",
                    new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                 stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                setValueMethod.invoke(importlist, new Object[] {value, "FUNCNAME"});
            } else {
                setValueMethod = importlist.getClass().getMethod("setValue",
                    new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                 stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                setValueMethod.invoke(importlist, new Object[] {"FUNCNAME", value});
            }
            // The FUNCTIONS table handle is taken before execution and is read only after
            // executeFunction has filled it.
            Method getTableMethod = tableparlist.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            Object table = getTableMethod.invoke(tableparlist, new Object[] {"FUNCTIONS"});

            executeFunction(function, connection);
            int rows = 0;
            // A null table leaves rows at 0, which yields an empty SAPFunction array rather than
            // null.
            if (table != null) {
                rows = (Integer) table.getClass().getMethod("getNumRows").invoke(table);
            }
            functions = new SAPFunction[rows];
            Method getValueMethod;
            for (int i = 0; i < rows; i++) {
                // setRow moves the table cursor to row i, so each following getValue reads from
                // that row.
                table.getClass().getMethod("setRow", new Class[] {int.class}).invoke(table, new Object[] {new Integer(i)});
                functions[i] = new SAPFunction();
                // NO is 1-based, matching the numbering used for SAPInput and SAPOutput.
                functions[i].setNO(String.valueOf(i + 1));
                // Each column value is converted with toString, so a null value for FUNCNAME,
                // GROUPNAME, APPL or STEXT would throw and the search would return null through
                // the public wrapper.
                getValueMethod = table.getClass().getMethod("getValue",
                    new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                functions[i].setName(getValueMethod.
                    invoke(table, new Object[] {"FUNCNAME"}).toString());
                functions[i].setGroup(getValueMethod.
                    invoke(table, new Object[] {"GROUPNAME"}).toString());
                functions[i].setApplication(getValueMethod.
                    invoke(table, new Object[] {"APPL"}).toString());
                functions[i].setDescription(getValueMethod.
                    invoke(table, new Object[] {"STEXT"}).toString());
            }

            return functions;
        } finally {
            quitConnection(connection, repository);
        }
    }
    /**
     * Lists the names of the function's table parameters by reading table-list metadata by index,
     * without executing the function. A null table list yields an empty array.
     */
    private static String[] getBapiTablesName4DifferentJDK(String conName, String bapiName) throws Exception {
        Object connection = getConnection(conName);
        Object repository = getRepository(connection);
        Object function = getFunction(getFunctionTemplate(repository, bapiName));
        Object tableList = getTableParameterList(function);
        String[] tableName = null;
        if (tableList != null) {
            int count = (Integer) tableList.getClass().getMethod("getFieldCount").invoke(tableList);
            tableName = new String[count];
            for (int i = 0; i < count; i++) {
                // Metadata is re-read on each iteration, and getName(i) returns the i-th table
                // parameter's name.
                Object recordResult = tableList.getClass().getMethod("getMetaData").invoke(tableList);
                Object nameStr = recordResult.getClass().getMethod("getName", new Class[] {int.class}).invoke(recordResult,
                    new Object[] {new Integer(i)});
                tableName[i] = (String) nameStr;
            }
        } else {
            tableName = new String[0];
        }
        return tableName;
    }


    /**
     * 按连接名、筛选、和表名称取得各列名称和列定义.
     *
     * @param conName 连接名
     * @param funcName 筛选名
     * @param conditions 参数
     * @param tablename 表名称
     * @return sap输出
     */
    public static SAPOutput[] getBapiTablesColumnNames(String conName, String funcName, Map conditions, String tablename) {
        try {
            // A null table name returns null immediately, before any connection is opened.
            if (tablename == null)
                return null;
            List outputlist = new ArrayList();
            // Passing null column names and a null data list makes the shared routine collect only
            // column descriptors into outputlist and skip row data.
            getBapiTableData4DifferentJDK(conName, funcName, conditions, tablename, null, outputlist, null);
            return (SAPOutput[]) outputlist.toArray(new SAPOutput[0]);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 适应各个版本的JDK，按连接名、过滤、表名称在保留返回的数据和列信息
     *
     * @param conName 连接名
     * @param funcName 过滤名
     * @param conditions 参数
     * @param tablename 表名
     * @param columnnames 列名
     * @param outputinfolist sapoutput链表
     * @param allDatalist 全部数据
     * @throws Exception
     */
    public static void getBapiTableData4DifferentJDK(String conName, String funcName, Map conditions, String
        tablename, String[] columnnames, List outputinfolist, List allDatalist
    ) throws Exception {
        // Executes funcName with optional inputs and then reads the named result table. It can
        // fill two outputs: rows restricted to columnnames into allDatalist, and column
        // descriptors into outputinfolist. Either output list may be null to skip it.
        Object connection = getConnection(conName);
        Object repository = getRepository(connection);// clear

        try {
            Object function = getFunction(getFunctionTemplate(repository, funcName));
            Object importlist = getImportParameterList(function);
            // Condition keys are matched against import field names by setBapiInput; keys with no
            // matching field are ignored.
            if (conditions != null) {
                setBapiInput(importlist, conditions);
            }
            Object tableList = getTableParameterList(function);

            SAPOutput output = null;
            // Execution has to come before the table lookup below, because the row count and
            // values read afterwards are the ones produced by this call.
            executeFunction(function, connection);

            Method getTableMethod = tableList.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            // The table is looked up by the caller's name; a name the function does not define
            // makes the later reflective calls on it fail, and that failure propagates.
            Object table = getTableMethod.invoke(tableList, new Object[] {tablename});
            int lines = (Integer) table.getClass().getMethod("getNumRows").invoke(table);
            int fieldcount = (Integer) table.getClass().getMethod("getFieldCount").invoke(table);
            String[] names = new String[fieldcount];
            String[] types = new String[fieldcount];
            // Collects the name and type string of every column by index, to be used for the
            // descriptors below.
            for (int i = 0; i < fieldcount; i++) {
                Object recordResult =
                    table.getClass().getMethod("getMetaData").invoke(table);
                names[i] = (String) recordResult.getClass().getMethod("getName", new Class[] {int.class}).
                    invoke(recordResult, new Object[] {new Integer(i)});
                types[i] =
                    (String) recordResult.getClass().getMethod("getTypeAsString", new Class[]{int.class}).
                        invoke(recordResult, new Object[] {new Integer(i)});
            }
            //store data
            if (allDatalist != null) {
                saveTableData(table, lines, columnnames, allDatalist);
            }

            if (outputinfolist != null) {
                for (int i = 0; i < names.length; i++) {

                    output = new SAPOutput();
                    output.setNo(Integer.toString(i + 1));
                    output.setColName(names[i]);
                    output.setType(types[i]);
                    //type defines
                    String datatype = (String) TypeMap.get(types[i]);
                    // Unknown type strings are reported as "INVALID", the same rule used for
                    // inputs.
                    output.setDataType(datatype != null ? datatype : "INVALID");

                    outputinfolist.add(output);
                }
            }
        } finally {
            quitConnection(connection, repository);
        }
    }

    /**
     * Appends one Object[] per table row, holding the values of the requested columns in the order
     * of columnnames. For example, columns {"MATNR","WERKS"} over 3 rows add 3 two-element arrays.
     */
    private static void saveTableData(Object table, int lines, String[] columnnames, List allDatalist) throws Exception {
        Object[] values;
        for (int m = 0; m < lines; m++) {
            values = new Object[columnnames.length];
            for (int n = 0; n < columnnames.length; n++) {
                // The cursor is repositioned to row m before each column read; values are fetched
                // by column name with getValue(String).
                table.getClass().getMethod("setRow", new Class[] {int.class}).invoke(table, new Object[] {new Integer(m)});
                values[n] = table.getClass().getMethod("getValue",
                    new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass}).
                    invoke(table, new Object[] {columnnames[n]});
            }
            allDatalist.add(values);
        }

    }

    /**
     * 按连接名、函数名取得表名称.
     *
     * @param conName 连接名
     * @param bapiName 函数名
     * @return 表的名称
     */
    public static String[] getBapiTablesNameByCon(String conName, String bapiName) {
        try {
            // Same contract as the other public wrappers: failures are logged and turned into
            // null.
            return getBapiTablesName4DifferentJDK(conName, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 按JDK版本设置输入.
     *
     * @param importlist 筛选
     * @param conditions 所有filed
     * @throws Exception 异常
     */
    private static void setBapiInput(Object importlist, Map conditions) throws Exception {
        Object recordResult;
        try {
            if (importlist != null) {
                // First gathers every import field name by index, so that the conditions map can
                // then be matched field by field.
                int fieldcount = (Integer) importlist.getClass().getMethod("getFieldCount").invoke(importlist);
                String[] fieldname = new String[fieldcount];
                for (int i = 0; i < fieldcount; i++) {
                    recordResult = importlist.getClass().getMethod("getMetaData").invoke(importlist);
                    //return name of filed
                    fieldname[i] = (String) recordResult.getClass().getMethod("getName", new Class[] {int.class}).
                        invoke(recordResult, new Object[] {new Integer(i)});
                }


                Method setValueMethod;
                int major = StableUtils.getMajorJavaVersion();
                // Only fields whose name is a key in conditions are set; containsKey means a key
                // mapped to null still passes null to setValue.
                if (major < JDK5) {
                    for (int i = 0; i < fieldcount; i++) {
                        // 将条件中的每个值取出来
                        if (conditions.containsKey(fieldname[i])) {
                            // Older API signature is setValue(Object value, String name), so the
                            // value comes first.
                            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass,
                                                                                                      stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                            setValueMethod.invoke(importlist, new Object[] {conditions.get(fieldname[i]), fieldname[i]});
                        }
                    }
                } else {
                    for (int i = 0; i < fieldcount; i++) {
                        if (conditions.containsKey(fieldname[i])) {
                            // Newer API signature is setValue(String name, Object value), so the
                            // field name comes first.
                            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                                      objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass});
                            setValueMethod.invoke(importlist, new Object[] {fieldname[i], conditions.get(fieldname[i])});
                        }
                    }
                }
            }
        } catch (IllegalAccessException iae) {
            // An IllegalAccessException stops assignment of the remaining fields but is only
            // logged, so the function can still be executed with partial input.
            FRContext.getLogger().error(iae.getMessage(), iae);
        }
    }


    /**
     * 按连接、表查询字段列表.
     *
     * @param conname 连接名
     * @param tablename 表的name
     * @return 字段列表字符串
     */
    public static String[] getTransparentTableColumnNames(String conname, String tablename) {
        try {
            Object connection = getConnection(conname);
            Object repository = getRepository(connection);
            // Uses RFC_READ_TABLE with only QUERY_TABLE set; after execution its FIELDS table has
            // one row per column of the queried table.
            Object function = getFunction(getFunctionTemplate(repository, "RFC_READ_TABLE"));

            Object importlist = getImportParameterList(function);
            Object tableparlist = getTableParameterList(function);

            Method getTableMethod = tableparlist.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            // The FIELDS handle is taken before execution and read after it, just as in the other
            // routines.
            Object table = getTableMethod.invoke(tableparlist, new Object[] {"FIELDS"});

            Method setValueMethod;
            int major = StableUtils.getMajorJavaVersion();
            if (major < JDK5) {
                setValueMethod = importlist.getClass().getMethod("setValue",
                    new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                 stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                // Older API argument order (value, name); the newer branch below passes (name,
                // value).
                setValueMethod.invoke(importlist, new Object[] {tablename, "QUERY_TABLE"});
            } else {
                setValueMethod = importlist.getClass().getMethod("setValue",
                    new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                 stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                setValueMethod.invoke(importlist, new Object[] {"QUERY_TABLE", tablename});
            }

            // 执行函数
            executeFunction(function, connection); 

            // Each FIELDS row is visited with setRow, and its first field (index 0) is taken as
            // the column name, so the array length equals the number of rows returned.
            int lines = (Integer) table.getClass().getMethod("getNumRows").invoke(table);
            String[] tablecolumn_name = new String[lines];
            for (int i = 0; i < lines; i++) {
                table.getClass().getMethod("setRow", new Class[] {int.class}).invoke(table, new Object[] {new Integer(i)});
                tablecolumn_name[i] = (String) table.getClass().getMethod("getString", new Class[] {int.class}).
                    invoke(table, new Object[] {new Integer(0)});
            }

            quitConnection(connection, repository);

            return tablecolumn_name;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 按链接名、表名、各个列名、清单数据读取透明表数据.
     *
     * @param conname 连接名
     * @param tablename 表名
     * @param columnnames 列名数组
     * @param conditions 清单数据
     * @param list 链表
     * @throws Exception 异常
     */
    public static void getTransparentTable(String conname, String tablename,
                                           String[] columnnames, String[] conditions, List list) throws Exception {
        // Reads a table through RFC_READ_TABLE. Each returned DATA row is split on "|" into a
        // String[] that is appended to list. Entries from columnnames and conditions are written
        // into the OPTIONS and FIELDS input tables by setClauses before execution.
        Object data = null;
        Object importlist;
        Object connection = getConnection(conname);
        Object repository = getRepository(connection);
        try {
            Object function = getFunction(getFunctionTemplate(repository, "RFC_READ_TABLE"));
            // funcName RFC_READ_TABLE 仅可读取
            importlist = getImportParameterList(function);
            Object tableparlist = getTableParameterList(function);

            // 一次最大返回记录数和分隔符
            setValueOfInput(importlist, tablename);
            Method getTableMethod = tableparlist.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            // All three table handles come from the same table parameter list; DATA is looked up
            // before execution and read after it.
            Object options = getTableMethod.invoke(tableparlist, new Object[] {"OPTIONS"});

            Method getTableMethod2 = tableparlist.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            Object fields = getTableMethod2.invoke(tableparlist, new Object[] {"FIELDS"});

            Method getTableMethod3 = tableparlist.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            data = getTableMethod3.invoke(tableparlist, new Object[] {"DATA"});

            // Input tables are filled before executeFunction, because values appended after
            // execution would not be sent.
            setClauses(options, fields, data, columnnames, conditions);
            // 执行函数
            executeFunction(function, connection);
            // Uses the two-argument overload, which splits delimited rows, rather than the
            // column-name overload above.
            saveTableData(data, list);
        } finally {
            quitConnection(connection, repository);
        }
    }

    /**
     * Each of the three inputs is set with the version-specific argument order: (value, name)
     * below Java 5 and (name, value) from 5 on.
     */
    private static void setValueOfInput(Object importlist, String tablename) throws Exception {
        Method setValueMethod;
        int major = StableUtils.getMajorJavaVersion();
        if (major < JDK5) {
            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                      stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            setValueMethod.invoke(importlist, new Object[] {tablename, "QUERY_TABLE"});

            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                      stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            setValueMethod.invoke(importlist, new Object[] {"100000000", "ROWCOUNT"});

            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                      stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            setValueMethod.invoke(importlist, new Object[] {"|", "DELIMITER"});
        } else {
            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                      stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            setValueMethod.invoke(importlist, new Object[] {"QUERY_TABLE", tablename});

            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                      stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            setValueMethod.invoke(importlist, new Object[] {"ROWCOUNT", "100000000"});

            setValueMethod = importlist.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                      stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            setValueMethod.invoke(importlist, new Object[] {"DELIMITER", "|"});
        }
    }

    /**
     * Each columnnames entry is appended as a new OPTIONS row with its TEXT field set, and each
     * conditions entry is appended as a new FIELDS row with its FIELDNAME field set. A null array
     * skips its part.
     */
    private static void setClauses(Object options, Object fields, Object data, String[] columnnames,
                                   String[] conditions) throws Exception {
        Method setValueMethod;
        if (columnnames != null) {
            for (int i = 0; i < columnnames.length; i++) {
                // appendRow adds a row and makes it current, so the following setValue writes into
                // that new row.
                options.getClass().getMethod("appendRow").invoke(options);
                int major = StableUtils.getMajorJavaVersion();
                if (major < JDK5) {
                    setValueMethod = options.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                           stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                    setValueMethod.invoke(options, new Object[] {columnnames[i], "TEXT"});
                } else {
                    setValueMethod = options.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                           stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                    setValueMethod.invoke(options, new Object[] {"TEXT", columnnames[i]});
                }
            }
        }
        if (conditions != null) {
            // DATA is cleared only when conditions is non-null; with null conditions it keeps
            // whatever it already held.
            data.getClass().getMethod("clear").invoke(data);
            for (int i = 0; i < conditions.length; i++) {
                fields.getClass().getMethod("appendRow").invoke(fields);
                int major = StableUtils.getMajorJavaVersion();
                if (major < JDK5) {
                    setValueMethod = fields.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                          stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                    setValueMethod.invoke(fields, new Object[] {conditions[i], "FIELDNAME"});
                } else {
                    setValueMethod = fields.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                                                                                          stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                    setValueMethod.invoke(fields, new Object[] {"FIELDNAME", conditions[i]});
                }
            }
        }
    }


    /**
     * Splits each row's first field on "|" and appends the trimmed pieces as a String[] to list.
     * The table must be non-null, because getNumRows is invoked on it before the null check.
     */
    public static void saveTableData(Object table, List list) throws Exception {
        Object rowCount;
        rowCount = table.getClass().getMethod("getNumRows").invoke(table);
        int row_count = (table == null) ? 0 : (Integer) rowCount;
        Object fields;
        String data_tmp;
        int pos;
        int last_pos;
        // The do-while reads the current row before advancing, so it relies on the cursor already
        // being at the first row; zero rows skip the loop entirely.
        if (row_count > 0) {
            List datalist = new ArrayList();
            do {
                Object tableField;
                // The older API iterates fields through fields().nextField(), and the newer one
                // through getRecordFieldIterator().nextRecordField(); only the first field of each
                // row is read.
                if (StableUtils.getMajorJavaVersion() < JDK5) {//JDK1.4
                    fields = table.getClass().getMethod("fields").invoke(table);
                    tableField = fields.getClass().getMethod("nextField").invoke(fields);
                } else {
                    fields = table.getClass().getMethod("getRecordFieldIterator").invoke(table);
                    tableField = fields.getClass().getMethod("nextRecordField").invoke(fields);
                }
                data_tmp = (String) tableField.getClass().getMethod("getString").invoke(tableField);
                last_pos = 0;

                String column;
                // Scans from last_pos for the next "|"; the segment after the last delimiter runs
                // to the end of the string. Example: "A | B|C" yields "A", "B", "C", and a
                // trailing "|" adds an empty string.
                do {
                    pos = data_tmp.indexOf("|", last_pos);
                    if (pos < 0) {
                        column = data_tmp.substring(last_pos);
                    } else {
                        column = data_tmp.substring(last_pos, pos);
                        last_pos = pos + 1;
                    }
                    datalist.add(column.trim());
                } while (pos > 0);

                String[] data = (String[]) datalist.toArray(new String[0]);
                list.add(data);
                // The scratch list is reused across rows, so it is cleared after each row has been
                // copied into its own array.
                datalist.clear();
                
                // nextRow returns a Boolean that is false once the cursor is on the last row, and
                // that ends the loop.
                rowCount = table.getClass().getMethod("nextRow").invoke(table);

            } while ((Boolean) rowCount);
        }
    }

    public static void extractTableData(String conname, String[] columnnames, String[] tablenames,
                                        String[] conditions, List list) throws Exception {
        // Runs EXTRACT_TABLE_DATA with FROMCLAUSE, FIELDS and an optional WHERECLAUSE filled from
        // the arrays, then parses the returned DATA rows with saveDataForV6.
        Object connection = getConnection(conname);
        Object repository = getRepository(connection);
        String bapiName = "EXTRACT_TABLE_DATA";
        try {
            // 获取Function Template
            Object function = getFunction(getFunctionTemplate(repository, bapiName));
            Object tablesparam = getTableParameterList(function);

            // FROMCLAUSE
            populateTable(tablesparam, "FROMCLAUSE", tablenames);

            // FIELDS
            populateTable(tablesparam, "FIELDS", columnnames);

            // WHERECLAUSE is filled only for a non-null, non-empty conditions array; FROMCLAUSE
            // and FIELDS are always filled, so tablenames and columnnames must not be null.
            if (conditions != null && conditions.length > 0)
                populateTable(tablesparam, "WHERECLAUSE", conditions);

            executeFunction(function, connection);

            // DATA is fetched after execution here, unlike the RFC_READ_TABLE routines, which take
            // their handles first.
            Object data = tablesparam.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass}).
                invoke(tablesparam, new Object[] {"DATA"});
            saveDataForV6(data, list);
        } finally {
            quitConnection(connection, repository);
        }
    }

    /**
     * Fills the table parameter named by string: appendRows adds one row per array element, and
     * then column 0 of the current row is set and the cursor advanced. A null array throws
     * NullPointerException at conditions.length.
     */
    private static void populateTable(Object tableparams, String string, String[] conditions) throws Exception {
        Object table = null;
        Method setValueMethod;
        try {
            Method getTableMethod = tableparams.getClass().getMethod("getTable",
                new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
            table = getTableMethod.invoke(tableparams, new Object[] {string});
            table.getClass().getMethod("appendRows", new Class[] {int.class}).invoke(table, new Object[] {new Integer(conditions.length)});
            // The loop has no bound of its own; it stops only when nextRow reports that no further
            // row exists.
            for (int i = 0; ; i++) {
                int major = StableUtils.getMajorJavaVersion();
                if (major < JDK5) {
                    // Older API setValue(String value, int column); the newer branch uses
                    // setValue(int column, String value).
                    setValueMethod = table.getClass().getMethod("setValue", new Class[] {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, int.class});
                    setValueMethod.invoke(table, new Object[] {conditions[i], new Integer(0)});
                } else {
                    setValueMethod = table.getClass().getMethod("setValue", new Class[] {int.class, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});
                    setValueMethod.invoke(table, new Object[] {new Integer(0), conditions[i]});
                }
                Method nextRowMethod = table.getClass().getMethod("nextRow");
                if (!(Boolean) nextRowMethod.invoke(table))
                    break;
            }
        } catch (IllegalAccessException iae) {
            FRContext.getLogger().error(iae.getMessage(), iae);
        }
    }

    /**
     * Same row walk as saveTableData, but the scan starts at index 1 to skip a leading "|".
     * Example: "|A|B|" yields "A", "B" and a final empty string.
     */
    private static void saveDataForV6(Object data, List list) throws Exception {
        int row_count = (Integer) data.getClass().getMethod("getNumRows").invoke(data);
        // This check comes after getNumRows has already been invoked on data, so data must be
        // non-null.
        row_count = (data == null) ? 0 : row_count;
        Object fields;
        String data_tmp;
        int pos;
        int last_pos;
        if (row_count > 0) {
            List datalist = new ArrayList();
            do {
                Object dataField;
                if (StableUtils.getMajorJavaVersion() < JDK5) {//JDK1.4
                    fields = data.getClass().getMethod("fields").invoke(data);
                    dataField = fields.getClass().getMethod("nextField").invoke(fields);
                } else {
                    fields = data.getClass().getMethod("getRecordFieldIterator").invoke(data);
                    dataField = fields.getClass().getMethod("nextRecordField").invoke(fields);
                }
                data_tmp = (String) dataField.getClass().getMethod("getString").invoke(dataField);
                last_pos = 1;  // skip the leading "|"

                String column;
                do {
                    pos = data_tmp.indexOf("|", last_pos);
                    if (pos < 0) {
                        column = data_tmp.substring(last_pos);
                    } else {
                        column = data_tmp.substring(last_pos, pos);
                        last_pos = pos + 1;
                    }
                    datalist.add(column.trim());
                } while (pos > 0);

                String[] columres = (String[]) datalist.toArray(new String[0]);
                list.add(columres);
                datalist.clear();
                
                // Leaves the loop once nextRow reports no further row; the while(true) has no
                // other exit.
                if (!(Boolean) data.getClass().getMethod("nextRow").invoke(data))
                    break;
            } while (true);
        }
    }
    /**
     * Lazily filled cache for java.lang.String, used as a parameter type in reflective method
     * lookups; it is set the first time any ternary finds it null.
     */
    static Class stringClass;
    /**
     * Lazily filled cache for java.lang.Object, used only by setBapiInput for the value parameter
     * of setValue.
     */
    static Class objectClass;

    /**
     * Resolves a class by name with Class.forName; a ClassNotFoundException is rethrown as
     * NoClassDefFoundError with the original exception as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
