/*
 * Reads an id column, and optionally a parent id column, from a database table and replies with
 * JSON listing the distinct values at each level under "floors". For a one-field relation it also
 * sends the level set from BIOneFieldUnionRelation.createTree under "length", or only that set's
 * size when fetch_union_length is present. actionCMDPrivilegePassed builds the query, picks one of
 * the two floor builders, then reads the same result set again. The statement is scrollable and
 * insensitive so that one result set can be traversed more than once. The connection is opened and
 * closed within the one request.
 */
package com.fr.bi.web.services.conf;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.data.core.db.DBUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 创建字段关联关系的Action
 * <p/>
 * 保存字段的关联关系
 */
public class BICreateFieldsUnionAction extends AbstractBIConfigureAction {

    public String getCMD() {
        return "create_fields_union";
    }

    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
        String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
        String schemaName = WebUtils.getHTTPRequestParameter(req, "schema_name");
        
        String idFieldName = WebUtils.getHTTPRequestParameter(req, "id_field_name");
        String parentIdFieldName = WebUtils.getHTTPRequestParameter(req, "parentid_field_name");
        // Only the presence of the parameter matters, so any value, even an empty one, selects the
        // length-only reply.
        boolean fetchUnionLength = WebUtils.getHTTPRequestParameter(req, "fetch_union_length") != null;
        
        Connection connection = null;
        try {
            connection = DatasourceManager.getInstance().getConnection(connectionName).createConnection();
            String quote = connection.getMetaData().getIdentifierQuoteString();
            // With a blank schema only the quoted table name is used, e.g. "\"t\"".
            ResultSet rs = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery("select " + quoteIdentifier(idFieldName, quote)
                    + (parentIdFieldName == null ? StringUtils.EMPTY : (", " + quoteIdentifier(parentIdFieldName, quote)))
                    + " from " + (StringUtils.isBlank(schemaName) ? StringUtils.EMPTY : quoteIdentifier(schemaName, quote) + ".") + quoteIdentifier(tableName, quote));
            
            JSONArray ja = null;
            // A null parentid_field_name means a one-field relation. The id column then alone
            // encodes the levels.
            if (parentIdFieldName == null) {
            	ja = this.getFloorJaFromId(rs, connectionName, schemaName, tableName);
            } else {
            	ja = this.getFloorJaFromIdAndParentId(rs);
            }
            
            JSONObject jo = new JSONObject();
            jo.put("floors", ja);
            
            // The same result set is rewound and read a second time here, after one of the floor
            // builders has already consumed it.
            if (parentIdFieldName == null) {
            	Set<Integer> idSet = BIOneFieldUnionRelation.createTree(rs);
            	// The early return sends only the size as text, e.g. "3" for a three-element set,
            	// and skips the "floors" JSON, but the finally block still closes the connection.
            	if (fetchUnionLength) {
            		WebUtils.printAsString(res, String.valueOf(idSet.size()));
            		return;
            	} else {
	            	JSONArray lengthJa = new JSONArray();
	            	for (Integer l : idSet) {
	            		lengthJa.put(l);
	            	}
	            	
	            	jo.put("length", lengthJa);
            	}
            }
            
            WebUtils.printAsJSON(res, jo);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(connection);
        }
    }
    
    /**
     * Wraps an identifier in the driver's quote string and doubles any quote inside it. With quote
     * " and name a"b the result is "a""b". A null name, or a null or blank quote string, returns
     * the name unchanged.
     */
    private static String quoteIdentifier(String name, String quote) {
        if (name == null || quote == null || quote.trim().length() == 0) {
            return name;
        }
        String q = quote.trim();
        return q + name.replace(q, q + q) + q;
    }

    /**
     * Builds floors for a one-field relation. The tree's level set is unboxed into an int[] and
     * passed with the result set to the preview builder. With zero or one level no preview is
     * built and null is returned.
     */
    private JSONArray getFloorJaFromId(ResultSet rs, String connectionName, String schemaName, String tableName) throws SQLException, TableDataException {
    	Set<Integer> idSet = BIOneFieldUnionRelation.createTree(rs);
    	if (idSet.size() > 1) {
    		Integer[] levels = idSet.toArray(new Integer[idSet.size()]);
            int[] levelSet = new int[levels.length];
            for (int i = 0; i < levels.length; i++) {
                levelSet[i] = levels[i];
            }
            
            // A startIndex of 1 makes parseDataMode start at column 0, so every preview column
            // becomes a floor.
            return this.parseDataMode(new BIOneFieldUnionRelation(connectionName, schemaName, tableName).createPreviewTableData(rs,
                        levelSet), 1);
    	}
    	
    	return null;
    }
    
    /**
     * Turns each column from the start column onward into a JSON array of its distinct values,
     * skipping null and Primitive.NULL. Value order follows HashSet iteration, not row order. A
     * startIndex of 0 starts at column 2, and any other value starts at column 0.
     */
    private JSONArray parseDataMode(DataModel dm, int startIndex) throws TableDataException {
    	int cc = dm.getColumnCount();
        int rc = dm.getRowCount();
        JSONArray ja = new JSONArray();
        
        for (int i = startIndex == 0 ? 2 : 0; i < cc; i++) {
            JSONArray subJa = new JSONArray();
            Set<Object> valueSet = new HashSet<Object>();
            
            for (int j = 0; j < rc; j++) {
            	Object value = dm.getValueAt(j, i);
                if (value != null && value != Primitive.NULL) {
                	valueSet.add(value);
                }
            }
            
            for (Object value : valueSet) {
            	subJa.put(value);
            }
            
            ja.put(subJa);
        }
        
        return ja;
    }
    
    /**
     * Passes String.class as the value type. With startIndex 0 the first two preview columns are
     * left out of the floors.
     */
    private JSONArray getFloorJaFromIdAndParentId(ResultSet rs) throws SQLException, TableDataException {
    	 return this.parseDataMode(BITwoFieldUnionRelation.createPreviewTableData(rs, String.class), 0);
    }
}
