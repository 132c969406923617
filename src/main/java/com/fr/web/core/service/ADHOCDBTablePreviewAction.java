/*
 * Returns a preview grid for a database table or query on a named data connection. The query
 * parameter arrives encrypted and is decrypted first. When no query is given, a select-all
 * statement is built from the schema and table name, using the dialect of a freshly opened
 * connection. The grid JSON, or on failure an error grid carrying the exception message, is
 * written to the response.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.Decrypt;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *数据库表预览
 *
 */
public class ADHOCDBTablePreviewAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "ac_dbtable_preivew";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String dataLink = WebUtils.getHTTPRequestParameter(req, "datalink");
		String schema = WebUtils.getHTTPRequestParameter(req, "schema");
		String tableName = WebUtils.getHTTPRequestParameter(req, "tablename");
		String query = WebUtils.getHTTPRequestParameter(req, "query");
		if(StringUtils.isNotEmpty(query)){//查询语句是加密传过来的
			query = Decrypt.decrypt(query, "samplekey");
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		// A data link plus either a table name or a query is needed; otherwise the writer is
		// flushed and closed with an empty body.
		if(StringUtils.isNotEmpty(dataLink) && (StringUtils.isNotEmpty(tableName) || StringUtils.isNotEmpty(query))){
			Connection connection = null;
			try{
				com.fr.data.impl.Connection con = DatasourceManager.getInstance().getConnection(dataLink);
				// A JDBC connection is opened only to learn the dialect that renders the table
				// name; a supplied query skips this, leaving connection null for the finally
				// block.
				if(StringUtils.isEmpty(query)){
					Table table = new Table(schema, tableName);
					connection = con.createConnection();
					Dialect dialect = DialectFactory.generateDialect(connection);
					query = new StringBuffer().append("select * from ").append(dialect.table2SQL(table)).toString();
				}
				pw.write(ReportUtils.tableDataToFlexgridObject4WebPreview(new DBTableData(con, query), 100).toString());
			} catch (Exception e) {
				// Errors become a grid with the preview error title and an HTML table holding the
				// message, so the client still gets JSON; the error is also logged.
				pw.write(new JSONObject()
					.put("colModel", ReportUtils.getFlexgridPreviewErrorTitle())
					.put("content", new StringBuffer().append("<table><tr><td>can't find tabledata:")
							.append(e.getMessage()).append("<td></tr></table>").toString())
					.toString());
				FRContext.getLogger().error(e.getMessage(), e);
			} finally{
				// Closes the dialect-probe connection if one was opened.
				DBUtils.closeConnection(connection);
			}
		}
		pw.flush();
		pw.close();
	}
}
