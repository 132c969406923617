/*
 * Keeps an in-memory map from executor ID to ProcessExecutor, filled through
 * ProcessAccess.findAll, which also starts each executor as it is read. getInstance creates the
 * shared instance on first use. An environment-change listener drops that instance, so the next
 * getInstance call reloads from the database. Adds and removes write to the database as well as
 * the map, while lookups by ID or name read only the map.
 */
package com.fr.process.dao;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * @Reamrk ProcessExecutor缓存
 *
 */
public class ProcessExecutorCache {

	/**
	 * Keyed by Long id; a plain HashMap, and readAll, add and remove are synchronised.
	 */
	private HashMap map = new HashMap();
	/**
	 * The cast expects ProcessExecutor.getDaoAccess to return a ProcessAccess.
	 */
	private ProcessAccess processAccess = (ProcessAccess) ProcessExecutor.getDaoAccess();
	private static ProcessExecutorCache pec;

	public static ProcessExecutorCache getInstance() {
		if (pec == null) {
			pec = new ProcessExecutorCache();
			pec.readAll();
		}
		return pec;
	}

	public static void clearCache(){
		pec = null;
	}

	static {
		// getInstance already runs readAll. This second call returns at once because the map is
		// non-empty, unless the first load found no executors.
		getInstance().readAll();
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				try {
					clearCache();
				}catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage());
				}
			}
		});
	}



	public synchronized long addProcessExecutor(ProcessExecutor processExecutor) {
		// An ID of 0 or above is treated as already stored: the executor replaces the map entry
		// and is updated in the database.
		if (processExecutor.getId() > -1) {// ID>-1,OK
			map.put(new Long(processExecutor.getId()), processExecutor);
			processAccess.update(processExecutor);
			return processExecutor.getId();
		}

		// Only negative IDs reach this point, so it returns early only when an equal executor is
		// already mapped under that same negative key.
		if (processExecutor.equals(map.get(new Long(processExecutor.getId())))) {
			return processExecutor.getId();
		}
		// 需要先入库,拿到ID
		processExecutor.setId(processAccess.save(processExecutor));
		// The key is the ID that save assigned. For example, an executor at -1 that is saved as 42
		// is stored under 42L.
		map.put(new Long(processExecutor.getId()), processExecutor);
		return processExecutor.getId();
	}


	public synchronized void removeProcessExecutor(ProcessExecutor processExecutor) {
		if (processExecutor.getId() < 0)  // ID<0,不再缓存中
			return;
		// 数据库删除成功后才从缓存中移除
		if (processAccess.removeByID(processExecutor.getId())) {
			map.remove(new Long(processExecutor.getId()));
		}
	}

	// 读进来
	private synchronized void readAll() {
		// A non-empty map means the data is already loaded. If findAll returned nothing, the map
		// stays empty and a later readAll queries the database again.
		if (map.size() > 0) {
			return;
		}
		List list = processAccess.findAll();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			map.put(new Long(((ProcessExecutor) list.get(i))
					.getId()), list.get(i));
		}

	}

	// 清空缓存
	private void refresh() {
		map.clear();
	}

	// 结束所有执行器
	private void endAll() {
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			ProcessExecutor processExecutor = (ProcessExecutor) iter.next();
			processExecutor.end();
		}
	}

	/**
	 * @Return boolean
	 * @Remark 判断工作流是否存在
	 */
	public boolean hasProcessExecutorInstance(String processname) {
		// Name lookups scan every cached executor, comparing each stored name with the argument
		// through equals.
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			ProcessExecutor processExecutor = (ProcessExecutor) iter.next();
			if (processExecutor.getProcessname().equals(processname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Return ProcessExecutor
	 * @Remark 根据id获取执行processExecutor
	 */

	public ProcessExecutor getProcessExecutorByID(long id) {
		if (id < 0)
			return null;
		// Returns null both for a negative ID and for an ID that is not in the map.
		return map.get(new Long(id)) == null ? null : (ProcessExecutor) map
				.get(new Long(id));
	}

	/**
	 * @return List
	 * @Remark 根据工作流名称获取获取执行processExecutor
	 */
	public List getProcessExecutorByName(String processname) {
		Iterator iter = map.values().iterator();
		List retList = new ArrayList();
		while (iter.hasNext()) {
			ProcessExecutor processExecutor = (ProcessExecutor) iter.next();
			if (processExecutor.getProcessname().equals(processname)) {
				retList.add(processExecutor);
			}
		}
		return retList;
	}
}
