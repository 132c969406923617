/*
 * Output action that delegates to an OutputFileAction implementation named by className. The
 * delegate is created by reflection on the first call to getFilesToDealWith or doFileAction and
 * then cached. The class name is persisted through OBJECT_MAPPER and exchanged as JSON by
 * createJSONConfig and analyzeJSON.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.sql.Types;

/**
 * 自定义实现输出作业.
 *
 */
public class ClassOutputFileAction extends AbstractOutputFileAction {
	private static final long serialVersionUID = 1L;
    
	public static final String TABLE_NAME = "fr_schedule_classaction";
    /**
     * Persists only id and className; the cached delegate is not stored and is rebuilt after
     * loading.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
    		ClassOutputFileAction.class, 
            new Table(TABLE_NAME), 
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true), 
                    new CommonFieldColumnMapper("className", Types.VARCHAR, "className", new ColumnSize(255), true) 
            }
    );

	private long id = -1;
	private String className = null; //客户自定义输出类
	
	/**
	 * Lazily built delegate; once set it is reused, so a later setClassName does not replace it.
	 */
	private OutputFileAction _fileAction = null;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
    
	private OutputFileAction createoutputFileAction() {
		if (_fileAction == null) {
			try {
				// newInstance needs an accessible no-argument constructor. Any failure, including
				// a null or unknown class name, is logged and EMPTY_ACTION is cached in its place,
				// so the class is not retried on later calls.
				Class actionClass = GeneralUtils.classForName(getClassName());
				_fileAction = (OutputFileAction)actionClass.newInstance();
			} catch (Exception e) {
				FRContext.getLogger().error("ClassName: " + getClassName());
				FRContext.getLogger().error(e.getMessage(), e);
				_fileAction = OutputFileAction.EMPTY_ACTION;
			}
		}
		return _fileAction;
	} 
	
	@Override
	public File[] getFilesToDealWith(File[] allFiles) {
		return createoutputFileAction().getFilesToDealWith(allFiles);
	}

	@Override
	public void doFileAction(File[] files) throws Exception {
		createoutputFileAction().doFileAction(files);
	}
	
    public JSONObject createJSONConfig() throws JSONException {
    	JSONObject jo = new JSONObject();
    	jo.put("id", this.getId());
    	// The class name is written under the key "serverAddress", and analyzeJSON reads it back
    	// from that same key.
    	jo.put("serverAddress", this.getClassName());
		return jo;
    }
  public static ClassOutputFileAction analyzeJSON(JSONObject jo) {
		try {
			ClassOutputFileAction coa;
			// With an id, the stored action is loaded and its class name replaced; without one, a
			// new action is created. A JSONException is logged and null is returned, so callers
			// must handle null.
			if (jo.has("id")) {
				coa = (ClassOutputFileAction) ScheduleContext.createDAOSession().load(classOutputFileActionClass == null ? (classOutputFileActionClass = loadClass("com.fr.schedule.output.ClassOutputFileAction")): classOutputFileActionClass, jo.getLong("id"));
			} else {
				coa = new ClassOutputFileAction();
			}
			String ca = jo.getString("serverAddress");
			coa.setClassName(ca);
 
			return coa;
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}
  
  static Class classOutputFileActionClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
