/*
 * Static registry that maps plate names to FSPlate instances and forwards lookups to the named
 * plate. Most accessors expect the name to be registered, since they call the plate straight away.
 * Only getTableDataColumnsWithPlateName checks for an unknown name. savePlate2Module writes one
 * Module per registered plate, and deletePlateModule builds the module to delete from a fixed set
 * of known plate names.
 */
package com.fr.fs;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlateFactory {
    //plate存放
    private static Map plateMap = new HashMap();

    private PlateFactory() {
    }
    
    /**
     * Returns an iterator over the map's live key set.
     */
    public static Iterator plateNameIterator(){
    	return plateMap.keySet().iterator();
    }

    //构建日程安排相关操作所需要的信息
    public static Class getRelationClassWithPlateName(final String plateName) {
        // An unregistered name yields a null plate, and this call then throws
        // NullPointerException.
        return getPlateWithPlateName(plateName).getRelationClass();
    }


    ////构建mobile数据表添加数据所需要的信息
    public static TableDataDAOControl.ColumnColumn[] getTableDataColumnsWithPlateName(final String plateName) {
    	// For an unregistered name this returns an empty array instead of null.
    	if(getPlateWithPlateName(plateName) != null) {
    		return getPlateWithPlateName(plateName).getTableDataColumns();
    	}
        return new TableDataDAOControl.ColumnColumn[0];
    }

    //注册plate，为空则忽略
    public static void putPlate2Factory(String plateName, FSPlate plate) {
        if(plate != null) {
        	plateMap.put(plateName, plate);
        }
    }


    public static FSPlate getPlateWithPlateName(String plateName) {
    	return (FSPlate)plateMap.get(plateName);
    }


 ///////////////////////////////////拓展性接口/////////////////////////////////////////////

    public static RelationFCMapper getRelationFCMapper4Company(String plateName) {
    	return getPlateWithPlateName(plateName).getRelationFCMapper4Company();
    }

    public static RelationFCMapper getRelationFCMapper4Custom(String plateName) {
        return getPlateWithPlateName(plateName).getRelationFCMapper4Custom();
    }

    
    public static Object createPrivilegeObject4Plate(long id, String pLateId){
    	return getPlateWithPlateName(pLateId).createPrivilegeObject(id);
    }
    
    //将plate翻译成Module
    public static void savePlate2Module(DAOSession daoSession, long parentModuleID){
    	Iterator plateNameIt =  plateNameIterator();
    	while(plateNameIt.hasNext()){
    		// Each call saves one Module, so three plates give three saves under the same parent
    		// id.
    		daoSession.save(getPlateWithPlateName((String)plateNameIt.next()).plate2EntityModule(parentModuleID));
    	}
    }
    
    public static void deletePlateModule(DAOSession session, FSPlateConfig config){
    	Module module = null;
    	// Only the schedule, process and BIS plate names map to a module; any other name deletes
    	// nothing.
    	if(ComparatorUtils.equals(config.getPlateName(), FSConstants.PLATE.SCHEDULE)){
    		module = new Module(Inter.getLocText("Scheduler"), "emb:schedule", "", 16, -1);
    	} else if(ComparatorUtils.equals(config.getPlateName(), FSConstants.PLATE.PROCESS)) {
    		module = new Module(Inter.getLocText("ProcessManager"), "emb:processmanager", "", 13, -1);
    	} else if(ComparatorUtils.equals(config.getPlateName(), FSConstants.PLATE.BIS)) {
    		module = new Module("BI", "emb:bidatasettings", "", 15, -1);
    	}
    	if(module != null) {
    		session.delete(module);
    	}
    }

	/**
	 * Returns true only for a name stored by putPlate2Factory with a non-null plate.
	 */
	public static boolean containsPlate(String plateName) {
		return plateMap.containsKey(plateName);
	}
    
    
}
