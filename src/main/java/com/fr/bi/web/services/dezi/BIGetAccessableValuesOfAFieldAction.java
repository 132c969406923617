/*
 * Returns the distinct values of one field as a JSON array, read either straight from the database
 * or from the cube index. The field_ob parameter is parsed into a BIDataColumn and fromDBSource
 * picks the path. For the database path, the nested DistinctColumnSelect builds the SELECT
 * DISTINCT text.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.data.BIDataColumn;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AbstractDML;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAccessableValuesOfAFieldAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		JSONObject fieldjo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "field_ob"));
		// Boolean.valueOf is true only for "true" in any letter case, so a missing or other value
		// picks the cube path.
		boolean fromDBSource = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "fromDBSource"));
		BIDataColumn field = new BIDataColumn();
		field.parseJSON(fieldjo);
		JSONArray ja = new JSONArray();
		if(fromDBSource){
			Connection con = DatasourceManager.getInstance().getConnection(field.getDbName());
			// A JDBC connection is opened only to detect the dialect, and it is closed in finally
			// even if detection throws. The query itself runs later through DBTableData on the
			// Connection definition.
			java.sql.Connection dialectConn = con.createConnection();
			Dialect dialect;
			try {
				dialect = DialectFactory.generateDialect(dialectConn);
			} finally {
				dialectConn.close();
			}
			DistinctColumnSelect distinctcolumn = new DistinctColumnSelect(new Table(field.getSchema(), field.getTableName()),
					field.getFieldName(), dialect);
			DBTableData tabledata = new DBTableData(con, distinctcolumn.toSQL());
			DataModel dm = tabledata.createDataModel(Calculator.createCalculator());
			int row = 0;
			// Rows are read from column 0 until hasRow reports no more, so an empty result gives
			// an empty array.
			while(dm.hasRow(row)){
				ja.put(dm.getValueAt(row, 0));
				row ++;
			}
		}else{
			// The cube group for the field's column key is cast to CubeCollectionGetter. Each
			// entry key becomes one value, in the getter's iteration order.
			CubeCollectionGetter getter = (CubeCollectionGetter)CubeIndexLoader
					.getInstance().getGroup(field.createColumnKey());
			for(Map.Entry memberSet : (Set<Map.Entry>)getter.entrySet()){
				ja.put(memberSet.getKey());
			}
		}
		WebUtils.printAsJSON(res, ja);
	}

	@Override
	public String getCMD() {
		return "get_accessable_values_of_a_field";
	}

    /**
     * Builds a DISTINCT query on one column with no parameters. For schema s, table t and column f
     * it gives SELECT distinct f FROM t, with the column and table written in the dialect's form.
     */
    private static class DistinctColumnSelect extends AbstractDML{

        private String distinctColumnName;

        public DistinctColumnSelect(Table table, String distinctColumnName, Dialect dialect){
            super(table, dialect);
            this.distinctColumnName = distinctColumnName;
        }

        @Override
        protected PreparedStatement createPreparedStatementByValidatedParameters(java.sql.Connection conn) throws SQLException {
            // The statement text has no placeholders, so nothing is bound.
            return conn.prepareStatement(this.toSQL());
        }

        public String toSQL(){
            // With no dialect, the default dialect is stored and used for this call and later
            // ones.
            if (this.dialect == null) {
                this.dialect = DialectFactory.getDefaultDialect();
            }
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT distinct ");
            sb.append(dialect.column2SQL(distinctColumnName)).append(" FROM ").append(this.getTable().toStatementSQLString(dialect));
            return sb.toString();
        }
    }

}
