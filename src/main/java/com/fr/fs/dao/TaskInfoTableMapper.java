/*
 * Maps TaskInfo objects to a database table for the DAO layer. The constructor sets a table name
 * and an array of field-to-column mappers. On read, the time columns turn JDBC and Oracle
 * timestamp values back into java.util.Date. The parameters column stores TransmitParameters as
 * JSON array text.
 */
package com.fr.fs.dao;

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
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import oracle.sql.TIMESTAMP;

/**
 * 任务信息表的表映射。
 * 
 */
public class TaskInfoTableMapper extends ObjectTableMapper {
	/**
	 * All configuration happens here, so a new mapper is ready without further calls.
	 */
	public TaskInfoTableMapper() {
		initProperties();
	}
	/**
	 * 初始化需要的属性值
	 */
	public void initProperties() {
		// The object class and table are set before the column mappers that describe them.
		this.setObjectClass(TaskInfo.class);
		this.setTable(this.createTable());
        this.setFieldColumnMappers(this.generateFieldColumnMapper());
	}
    /**
     * 新建表
     * @return 返回创建的表
     */
    private Table createTable() {
		// The name is the prefix FR_T_ followed by the class name that DAOUtils returns for
		// TaskInfo without its package.
		return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(TaskInfo.class));
	}

	/**
     * 新建字段表映射，主键为id。
     *
     */
	private FieldColumnMapper[] generateFieldColumnMapper () {
		// The id column is the BIGINT primary key. Most of the other column names come from
		// TaskInfo's constants, which keeps the mapper and the field names in step.
		return new FieldColumnMapper[]{
			new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
			new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true),
			new CommonFieldColumnMapper(TaskInfo.PROCESSEXECUTORID, Types.BIGINT, new ColumnSize(20), true),
			new CommonFieldColumnMapper(TaskInfo.PROCESSSTARTER, Types.BIGINT, new ColumnSize(20), true),
			new CommonFieldColumnMapper(TaskInfo.PROCESSNAME, Types.VARCHAR, new ColumnSize(255), true),			
			new CommonFieldColumnMapper(TaskInfo.STARTTIME, Types.TIMESTAMP, TaskInfo.STARTTIME, new ColumnSize(),
							true, new FCValueMapper(){
								// Dates are passed to the column unchanged.
								public Object field2Value(Object fieldValue) {
									return fieldValue;
								}

								// Turns a JDBC Timestamp or an Oracle TIMESTAMP into a
								// java.util.Date with the same millisecond value. If the Oracle
								// conversion throws SQLException, the error is logged and the
								// original object is returned. Any other type is returned
								// unchanged.
								public Object value2Field(Object fieldValue) {
									if(fieldValue instanceof Timestamp){
										return new Date(((Timestamp)fieldValue).getTime());
									}else if(fieldValue instanceof TIMESTAMP) {
										try {
											return new Date(((TIMESTAMP)fieldValue).timestampValue().getTime());
										} catch (SQLException e) {
											FRContext.getLogger().error(e.getMessage(), e);
										}									
									}
									return fieldValue;
								}
							}),
			new CommonFieldColumnMapper(TaskInfo.ENDTIME, Types.TIMESTAMP, TaskInfo.ENDTIME, new ColumnSize(),
							true,new FCValueMapper(){
								public Object field2Value(Object fieldValue) {
									return fieldValue;
								}
			
								// Same read conversion as the start time column.
								public Object value2Field(Object fieldValue) {
									if(fieldValue instanceof Timestamp){
										return new Date(((Timestamp)fieldValue).getTime());
									}else if(fieldValue instanceof TIMESTAMP) {
										try {
											return new Date(((TIMESTAMP)fieldValue).timestampValue().getTime());
										} catch (SQLException e) {
											FRContext.getLogger().error(e.getMessage(), e);
										}									
									}
									return fieldValue;
								}
							}),
            new CommonFieldColumnMapper(TaskInfo.PARAMETERS, Types.VARCHAR, TaskInfo.PARAMETERS, new ColumnSize(),
									true, new FCValueMapper(){
									// Stored as the JSON array text of TransmitParameters. A null
									// value becomes an empty string, and so does a value whose
									// JSON creation throws, after the error is logged.
									public Object field2Value(Object fieldValue) {
								        if(fieldValue == null)
								            return "";
								        TransmitParameters tp = (TransmitParameters)fieldValue;
								        String str = "";
								        try {
                                            str = tp.createJSON().toString();
                                        } catch (JSONException e) {
                                            FRContext.getLogger().error(e.getMessage(), e);
                                        }
								        return str;
									}
        
									// A blank string reads back as null. Otherwise the text is
									// parsed as a JSON array, and a parse error is logged and also
									// yields null.
									public Object value2Field(Object fieldValue) {
								        String para = (String)fieldValue;
								        if(StringUtils.isBlank(para))
								            return null;
								        TransmitParameters tp = null;
                                        try {
                                            JSONArray ja = new JSONArray(para);
                                            tp = TransmitParameters.parseJSON(ja);
                                        } catch (JSONException e) {
                                            FRContext.getLogger().error(e.getMessage(), e);
                                        }
		
		                                return tp;
                                    }
            				}),
		};
	}
}
