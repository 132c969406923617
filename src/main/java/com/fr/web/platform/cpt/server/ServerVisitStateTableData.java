/*
 * Serves the session's visit records as a four-column table. The constructor loads the record list
 * once, and createDataModel returns this same object, so the table data and its model share that
 * list. Each row is a JSON object, and getValueAt maps a column index to one of its keys.
 */
package com.fr.web.platform.cpt.server;

import com.fr.base.FRContext;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.service.SessionDealWith;

import java.util.List;

public class ServerVisitStateTableData extends AbstractParameterTableData implements DataModel {
	private String[] names = new String[]{"reportName", "userIP", "userName", "visitStartTime"};
	private List visitRecordList;

	public ServerVisitStateTableData() {
		try {
			// If this throws, the error is logged and the list field keeps its default.
			visitRecordList = SessionDealWith.getVisitInforFromSession();
		} catch (JSONException jsone) {
			FRContext.getLogger().error(jsone.getMessage(), jsone);			
		}
	}

	public DataModel createDataModel(Calculator calculator) {
		return this;
	}

	public int getColumnCount() throws TableDataException {
		return names.length;
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return names[columnIndex];
	}

	public boolean hasRow(int rowIndex) throws TableDataException {
		// A row exists only when 0 <= rowIndex < size. With three records, rows 0, 1 and 2 exist
		// and row 3 does not.
		return visitRecordList.size() > rowIndex && rowIndex >= 0;
	}

	public int getRowCount() throws TableDataException {
		return visitRecordList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		try {
			JSONObject jso = (JSONObject) visitRecordList.get(rowIndex);
			// Columns 0 to 2 read name, ip and user. Every other index, including 3 and any larger
			// value, reads startTime.
			if (columnIndex == 0) {
				return jso.getString("name");
			}else if (columnIndex==1){
				return jso.getString("ip");
			}else if (columnIndex==2){
				return jso.getString("user");
			}else{
				return jso.getString("startTime");
			}
		} catch (JSONException jsone) {
			FRContext.getLogger().error(jsone.getMessage(), jsone);			
			// A record that lacks the requested key yields null after the error is logged.
			return null;
		}
	}

	public void release() throws Exception {
	}

}
