/*
 * Keeps process definitions in a static map keyed by name, behind a singleton that is rebuilt
 * whenever the map is empty. Loading walks the stored ProcessOB records, reads each definition
 * from its file by name and keeps the stored id on it. addProcessOB and removeProcess change the
 * map and the definition files together. addProcessOB also registers the process with its system
 * of processes in SystemCache.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 流程定义Cache.
 *
 */
public class ProcessDefineCache{
	private static ProcessDefineCache cache = null;

	/**
	 * Shared by every instance; an empty map is what makes getInstance build a new singleton.
	 */
	private static HashMap map = new HashMap(); 

	static{
		try{
			// getInstance already loads when the map is empty, so this second call only reads
			// again if that first load found nothing.
			getInstance().initProcessCache();

			GeneralContext.addEnvChangedListener(new EnvChangedListener() {
				public void envChanged() {
					try {
						// Drops the singleton and the definitions, so getInstance reloads them
						// from the new env.
						getInstance().clearProcessDefineCache();
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
			);
		} catch(Exception e){
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * 获得实例
	 *
	 * @return 实例
	 */
	public static ProcessDefineCache getInstance(){
		// While the map stays empty, for example when no definition file could be read, every call
		// builds a new instance and queries the store again.
		if(map.size() == 0){
			cache = new ProcessDefineCache();

			try{
				cache.initProcessCache();
			} catch(Exception e){
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return cache;
	}
	
	/**
	 * 清除 Process Define Cache
	 * 
	 */
	private void clearProcessDefineCache() throws Exception{
		cache = null;
		map.clear();
	}

	/**
	 * 增加默认的Process
	 */
	private void initProcessCache() throws Exception{

		if (map.size() == 0) {
			List pobs = ProcessOB.getDaoAccess().findAll();
			Iterator iter = pobs.iterator();
			while (iter.hasNext()) {
				ProcessOB pob = (ProcessOB) iter.next();
				// The definition comes from its file, but the id comes from the stored record;
				// records whose file reads as null are left out.
				ProcessOB po = ProcessIOUtils.readProcess(pob.getName());
				if (po != null) {
					po.setId(pob.getId());
					map.put(po.getName(), po);
				}
			}
		}
	}


	/**
	 * 得到Process的定义
	 *
	 * @param processname 流程名
	 * @return 流程定义
	 */
	public ProcessOB getProcess(String processname) throws Exception{
		if(!map.containsKey(processname))return null;
		return (ProcessOB)map.get(processname);
	}

	/**
	 * 通过id获得流程定义
	 *
	 * @param id id
	 * @return 流程定义ob
	 * @throws Exception
	 */
	public ProcessOB getProcessByID(long id) throws Exception{
		// Negative ids never match; otherwise a linear scan over all loaded definitions returns
		// the first with an equal id, or null.
		if(id < 0) return null;

		ProcessOB[]pobs = getAllProcess();
		for (int i = 0, len = pobs.length; i < len; i++) {
			if (pobs[i].getId() == id) {
				return pobs[i];
			}
		}
		return null;
	}

	/**
	 * 得到所有的流程定义
	 *
	 * @return 流程定义
	 */
	public ProcessOB[] getAllProcess() throws Exception{
		return map.size() == 0 ? new ProcessOB[0]
		                       : (ProcessOB[])map.values().toArray(new ProcessOB[map.size()]);
	}

	/**
	 * 增加一个流程定义
	 *
	 * @param po 流程定义
	 */
	public void addProcessOB(ProcessOB po) throws Exception{
		// The definition is cached and written to file before its system is resolved, so a failure
		// in the system steps leaves both in place.
		map.put(po.getName(), po);
		ProcessIOUtils.writeProcess(po);

		// 通过名字确定system，找不到此系统就新建一个.
		String systemName = "";
		SystemOfProcesses system = null;
		// A process with a share process name joins the system found or named from that name;
		// otherwise its own name is used.
		String processName = po.getShareProcessName();
	    if(StringUtils.isNotEmpty(processName)) {
		    systemName = SystemCache.getOrCreateSystemName(processName);
		    system = SystemCache.getSystem(systemName);
	    } else {
		    systemName = SystemCache.getOrCreateSystemName(po.getName());
		    system = SystemCache.getSystem(systemName);

	    }
		if (system == null) {
			system = new SystemOfProcesses(systemName);
		}
		system.addProcess(po.getName());
		// An id above -1 marks a system that is already stored, so it is updated; a new one is
		// saved.
		if (system.getId() > -1) {
			system.update();
		} else { // to save
			system.save();
		}
		SystemCache.addSystemOfProcesses(system);
	}
	
	/**
	 * 删除流程
	 * @param processname 流程名
	 * @throws Exception
	 */
	public void removeProcess(String processname) throws Exception{
		if(getProcess(processname) == null) return;
		map.remove(processname);
		ProcessIOUtils.removeProcessFile(processname);
	}
}
