/*
 * Lists the column names of a table as JSON items whose text is the 1-based position joined to the
 * name and whose value is the 0-based index. With a data link it runs a select-all on the database
 * table; without one, tablename names a server data set instead. An empty table name or a failed
 * database query leaves the empty data model, which gives an empty array.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCDealTableColNamesAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "ac_tablecol_name";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray JSONarray = new JSONArray();

        String dataLink = WebUtils.getHTTPRequestParameter(req, "datalink");
        String schema = WebUtils.getHTTPRequestParameter(req, "schema");
        String tableName = WebUtils.getHTTPRequestParameter(req, "tablename");
        
        // The empty model is the fallback when no table is named or the database query fails.
        DataModel model = DataModel.EMPTY_DATAMODEL;
        if (StringUtils.isNotEmpty(tableName)) {
        	if(StringUtils.isNotEmpty(dataLink)){
                Connection connection = null;
        		try{
                	Table table = new Table(schema, tableName);
                    com.fr.data.impl.Connection con = DatasourceManager.getInstance().getConnection(dataLink);
                    // The connection is opened to obtain the dialect that renders the
                    // schema-qualified table name in the select-all statement.
                    connection = con.createConnection();
                    Dialect dialect = DialectFactory.generateDialect(connection);
                    model = new DBTableData(con, new StringBuffer().append("select * from ").append(dialect.table2SQL(table)).toString()).createDataModel(Calculator.createCalculator());
                } catch (Exception e) {
                    // A failure is only logged; model stays empty, so the client gets an empty
                    // array instead of an error.
                    FRContext.getLogger().error(e.getMessage(), e);
                }finally{
    				DBUtils.closeConnection(connection);
    			}
        	}else{
        		// Without a data link, the table name is taken as a server data set name, and its
        		// model is built with a fresh calculator.
        		model = DatasourceManager.getInstance().getTableData(tableName).createDataModel(Calculator.createCalculator());
        	}
        }

        int columnCount = model.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            JSONObject jo = new JSONObject();
            String columnName = model.getColumnName(i);
            // For example, column 0 named ID becomes text 1、ID with value 0.
            jo.put("text", new StringBuffer().append(i + 1).append("、").append(columnName).toString());
            jo.put("value", i);
            JSONarray.put(jo);
        }
        // The model is released after its names are read and before the response is written.
        model.release();
        WebUtils.printAsString(res, BaseUtils.jsonEncode(JSONarray));
    }
}
