/*
 * Describes how ProcessExecutor is stored. It uses a table named "FR_T_" plus the class name from
 * DAOUtils, with five columns for id, parentid, processname, taskids and parameters. The
 * constructor sets the class, the table and the column mappers in one pass. childrenids and
 * activetasks get no column here.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.process.pdl.task.StringListMapper;
import com.fr.process.pdl.task.StringSetMapper;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

/**
* ProcessExecutor的表结构
* 
*/
public class ProcessExecutorTableMapper extends ObjectTableMapper{
	
	public ProcessExecutorTableMapper(){
		initProperties();
	}
	
	private void initProperties(){
		this.setObjectClass(ProcessExecutor.class);
		this.setTable(createTable());
		this.setFieldColumnMappers(generateFieldColumnMapper());
	}
	
	private Table createTable(){
		return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(ProcessExecutor.class));
	}
	
	private FieldColumnMapper[] generateFieldColumnMapper(){
		int i = 0;
		// The array length must equal the number of mappers assigned below, which is five.
		FieldColumnMapper[] fcMapper = new FieldColumnMapper[5];
		fcMapper[i++] = new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true);
		// The parent list and the task id set are turned into VARCHAR text by StringListMapper and
		// StringSetMapper, each in a column sized 255.
		fcMapper[i++] = new CommonFieldColumnMapper("parentid", Types.VARCHAR, "parentid", new ColumnSize(255), true, new StringListMapper());
		fcMapper[i++] = new CommonFieldColumnMapper("processname", Types.VARCHAR, new ColumnSize(255), true);
		fcMapper[i++] = new CommonFieldColumnMapper("taskids", Types.VARCHAR, "taskids", new ColumnSize(255), true, new StringSetMapper());
		fcMapper[i++] = new CommonFieldColumnMapper("parameters", Types.VARCHAR, "parameters", new ColumnSize(), true, new FCValueMapper(){

			public Object field2Value(Object fieldObj) {
				// A null parameter set is written as an empty string, and a JSON error is logged
				// and also leaves an empty string.
				if(fieldObj==null) {
					return "";
				}
				TransmitParameters parameters = (TransmitParameters)fieldObj;
				String json = "";
				try {
					json = parameters.createJSON().toString();
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				return json;
			}

			public Object value2Field(Object cursorObj) {
				String json = (String)cursorObj;
				// Blank text reads back as null, so a null set written above as an empty string
				// comes back as null; unparsable JSON is logged and also gives null.
				if(StringUtils.isBlank(json)) {
					return null;
				}
				TransmitParameters parameters = null;
				try {
					parameters = TransmitParameters.parseJSON(new JSONArray(json));
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				return parameters;
			}
			
		});

		return fcMapper;
	}
}
