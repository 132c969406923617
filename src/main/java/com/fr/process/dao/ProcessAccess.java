/*
 * Data access for ProcessExecutor records that also starts each loaded executor. findAll and
 * findByKey call execute on every returned object before handing the list back, while
 * findByKeyNoExecute returns the rows untouched. A failed execute is logged as a warning with the
 * executor's name and ID. It does not stop the remaining executors, and the failed one stays in
 * the returned list.
 */
package com.fr.process.dao;

import com.fr.base.FRContext;
import com.fr.fs.dao.DaoAccess;
import com.fr.process.engine.processexecutor.ProcessExecutor;

import java.util.List;
import java.util.logging.Level;

/**
 * ProcessExecutor的数据库访问层，主要是为了决定在findAll和findByKey的时候，执行业务逻辑
 */
public class ProcessAccess extends DaoAccess {

	static Class processExecutorClass;

	public ProcessAccess(Class instanceClass) {
		super(instanceClass);
	}

	public ProcessAccess() {
		// The no-argument constructor binds to ProcessExecutor, loading the class by name once and
		// keeping it in processExecutorClass for later instances.
		super(processExecutorClass == null ? (processExecutorClass = classForName("com.fr.process.engine.processexecutor.ProcessExecutor")) : processExecutorClass);
	}

	public List findAll() {
		List list = super.findAll();
		executeProcess(list);
		return list;
	}

	public List findByKeyNoExecute(String keyName, Object value) {
		return super.findByKey(keyName, value);
	}

	public List findByKey(String key, Object obj) {
		List list = super.findByKey(key, obj);
		executeProcess(list);
		return list;
	}

	private void executeProcess(List list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ProcessExecutor processExecutor = (ProcessExecutor) list.get(i);
			try {
				processExecutor.execute();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, processExecutor.getProcessname() + " initialized failed. ID : " + processExecutor.getId());
			}
		}
	}

	/**
	 * 按类名加载类，找不到时抛出 NoClassDefFoundError.
	 *
	 * @param name class name
	 * @return 加载的类
	 */
	static Class classForName(String name) {
		Class clazz = null;
		try {
			clazz = Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
		}
		return clazz;
	}
}
