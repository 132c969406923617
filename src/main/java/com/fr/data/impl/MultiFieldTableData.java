/*
 * Serves the stored value of a multi-field parameter as a table. It builds a query that selects
 * the parameter's column from a table named after its process name, optionally filtered to one row
 * by an auto-increment column. The query runs on a platform connection that is looked up lazily
 * and cached in a static field. The first cell of the first result row is parsed as a JSON array,
 * and each object in it becomes one row with a string column per field name.
 */
package com.fr.data.impl;

import com.fr.base.ConfigManager;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class MultiFieldTableData implements TableData{

    /**
     * Deep-copied by clone so that copies never share one parameter instance.
     */
    private MultiFieldParameter multiPara;
    private String autoIncParaName;
    private int id;

    public MultiFieldTableData(MultiFieldParameter multiPara){
        // Passing null and -1 means createSqlString adds no where clause.
        this(multiPara, null, -1);
    }

    public MultiFieldTableData(MultiFieldParameter multiPara, String autoIncParaName, int id){
        this.multiPara = multiPara;
        this.autoIncParaName = autoIncParaName;
        this.id = id;
    }

    public Parameter[] getParameters(Calculator calculator) {
        return new Parameter[0];
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public DataModel createDataModel(Calculator calculator) {
        // The calculator is ignored, and each call builds a fresh model that runs its own query.
        return new MultiFieldDataModel();
    }

    @Override
    public DataModel createDataModel(Calculator calculator, String sql) {
        return createDataModel(calculator);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int count) {
        return createDataModel(calculator);
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldTableData mftd = (MultiFieldTableData)super.clone();
        // super.clone already copies autoIncParaName and id, so only the parameter needs an
        // explicit copy.
        mftd.multiPara = (MultiFieldParameter)this.multiPara.clone();
        return mftd;
    }

    private Connection createConnection(){
        return PlatformDB4MultiFieldData.getDB();
    }

    /**
     * For example, name "f", process name "order", autoIncParaName "rid" and id 5 give "select f
     * from FR_T_ORDER where rid=5". If either the name is null or id is -1, the where clause is
     * dropped.
     */
    private String createSqlString(){
        return "select " + this.multiPara.getName() + " from FR_T_" + this.multiPara.getProcessName().toUpperCase() +
                (autoIncParaName == null || id == -1 ? "" : " where " + autoIncParaName + "=" + id);
    }

    /**
     * Resolves the database once and then reuses it for every instance of the enclosing class.
     */
    private static class PlatformDB4MultiFieldData{
        private static JDBCDatabaseConnection db = null;

        public static JDBCDatabaseConnection getDB(){
            if(db == null){
                refreshDB();
            }
            return db;
        }

        /**
         * The connection configured for the platform is preferred, and the embedded "finedb"
         * database is used only when none is configured.
         */
        private synchronized static void refreshDB(){
            db = ConfigManager.getInstance().getPlatformConnection();
            if(db == null){
                db = DBUtils.getEmbeddedDB("finedb", 2);
            }
        }
    }

    private class MultiFieldDataModel extends AbstractDBDataModel{
        private JSONArray ja;
        private String[] names;
        public MultiFieldDataModel(){
            // The connection and SQL are handed to AbstractDBDataModel, which supplies the
            // resultSet and columnInformations fields used below.
            super(MultiFieldTableData.this.createConnection(), MultiFieldTableData.this.createSqlString());
        }

        protected void initRowValueStatus() {
            names = (String[]) (MultiFieldTableData.this.multiPara.getAllFiledName().toArray(new String[0]));
            try{
                if (resultSet.next()) {
                    String jsonStr = resultSet.getString(1);
                    // Only the first column of the first row is read. Newlines become "<br/>"
                    // before parsing.
                    ja = new JSONArray(jsonStr.replaceAll("\n", "<br/>"));
                } else {
                    ja = new JSONArray();
                }
            }
            catch(Exception e){
                // Any failure, including bad JSON, leaves an empty array, so getRowCount returns 0
                // instead of throwing.
                ja = new JSONArray();
            }

            int size = names.length;
            columnInformations = new ColumnInformation[size];
            // Every field name becomes a String column, whether or not the JSON objects contain
            // it.
            for(int i = 0; i < size; i++){
                columnInformations[i] = new ColumnInformation(names[i], 1, "String");
            }
        }

        public int getRowCount() throws TableDataException {
            return ja.length();
        }

        public Object getValueAt(int row, int column) throws TableDataException {
            if(hasRow(row)){
                try {
                    JSONObject jo = (JSONObject) ja.get(row);
                    // The row's JSON object is looked up by the column's field name, and any
                    // JSONException here yields null.
                    return jo.getString(this.columnInformations[column].getColumnName());
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }
    }
}
