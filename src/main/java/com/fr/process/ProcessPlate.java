/*
 * Registers the workflow module with the platform. It supplies the services and object-table
 * mappers to register, the many-to-many "processPrivileges" relation that links users and
 * companies to ProcessOB, privilege objects built from template IDs, and the column layout of the
 * role-to-process table. Process IDs come from ProcessDefineCache, and whether the module is
 * supported comes from VT4FR.WORK_FLOW. Class objects are resolved by name on first use and kept
 * in static fields through classForName, which turns a missing class into a NoClassDefFoundError.
 */
package com.fr.process;

import com.fr.base.FRContext;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl.ColumnColumn;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.web.services.ProcessExecuteService;
import com.fr.process.web.services.ProcessOBService;
import com.fr.process.web.services.ProcessService;
import com.fr.process.web.services.ProcessTaskService;
import com.fr.stable.web.core.Service;

import java.util.ArrayList;
import java.util.List;

public class ProcessPlate extends AbstractFSPlate {

	/**
	 * 初始化模块
	 */
	public void initData() {

	}

	/**
	 * 服务数组，注册自定义服务.
	 *
	 * @return 注册自定服务数组.
	 */
	public Service[] service4Register() {
		return new Service[]{
				new ProcessService(),
				new ProcessOBService(),
				new ProcessExecuteService(),
				new ProcessTaskService()
		};
	}

	/**
	 * 映射数组，注册自定义映射.
	 *
	 * @return 注册自定映射数组.
	 */
	public ObjectTableMapper[] mappers4Register() {
		return new ObjectTableMapper[]{
				ProcessOB.getObjectTableMapper(),
				SystemOfProcesses.getObjectTableMapper(),
				ProcessExecutor.getObjectTableMapper(),
				TaskInfo.getObjectTableMapper(),
				TaskInfoUser.getObjectTableMapper(),
				Task4Database.getObjectTableMapper()
		};
	}


	/**
	 * These are filled lazily without locking, so concurrent first calls may each load the class.
	 * Class.forName returns the same Class object each time.
	 */
	private static Class processObClass;
	private static Class stringClass;
	private static Class integerClass;

	/**
	 * 获得关联类
	 *
	 * @return 关联类
	 */
	public Class getRelationClass() {
		return processObClass == null ? (processObClass = classForName("com.fr.process.pdl.processdefine.ProcessOB")) : processObClass;
	}

	/**
	 * 获得企业字段map数组
	 *
	 * @return 企业字段map数组
	 */
	public FieldColumnMapper[] columnMappers4Company() {
		// Company and custom users use the same relation definition, and each call builds a new
		// mapper instance.
		return new FieldColumnMapper[]{
				new MToMRelationFCMapper("processPrivileges", getRelationClass())
		};
	}

	/**
	 * 获得用户字段map数组
	 *
	 * @return 用户字段map数组
	 */
	public FieldColumnMapper[] columnMappers4Custom() {
		return new FieldColumnMapper[]{
				new MToMRelationFCMapper("processPrivileges", getRelationClass())
		};
	}

	/**
	 * 用户对应关系
	 *
	 * @return 用户对应关系
	 */
	public RelationFCMapper getRelationFCMapper4Custom() {
		return new MToMRelationFCMapper("processPrivileges", getRelationClass());
	}

	/**
	 * 企业对应关系
	 *
	 * @return 企业对应关系
	 */
	public RelationFCMapper getRelationFCMapper4Company() {
		return new MToMRelationFCMapper("processPrivileges", getRelationClass());
	}

	/**
	 * 创建权限对象.
	 *
	 * @return 权限对象.
	 */
	public Object createPrivilegeObject(long templateID) {
		return new ProcessOB(templateID);
	}

	/**
	 * 获取所有工作流ID
	 *
	 * @return 工作流id
	 */

	public List getAllPrivilegesID() {
		ProcessOB[] s;
		try {
			s = ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// A failure reading the process definitions is logged and returned as null rather than
			// an empty list, so callers must handle null.
			return null;
		}
		// IDs are boxed as Long in the order of the cached process array, so processes with IDs 3
		// and 7 give [3L, 7L].
		List ids = new ArrayList(s.length);

		for (int i = 0, len = s.length; i < len; i++) {
			ids.add(new Long(s[i].getId()));
		}
		return ids;
	}

	/**
	 * 实体模块从平台转换
	 *
	 * @param id 编号
	 * @return 实体模块
	 */
	public Module plate2EntityModule(long id) {
		// Builds a Module with the localized name and the emb:processmanager entry, passing the id
		// argument through as the last value.
		return new Module(Inter.getLocText("ProcessManager"), "emb:processmanager", "", 13l, id);
	}

	/**
	 * 获取数据库权限列对象.
	 *
	 * @return 数据库权限列对象.
	 */

	public ColumnColumn[] getTableDataColumns() {
		return Role_ProcessTable.COLUMNS;
	}

	private static final class Role_ProcessTable {

		/**
		 * The array is built once, when Role_ProcessTable is first initialised by
		 * getTableDataColumns, and the same array is returned on every call. The columns id,
		 * roleid and processid are String and type is Integer.
		 */
		private static final ColumnColumn COLUMNS[] = {
				new ColumnColumn("id", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass),
				new ColumnColumn("roleid", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass),
				new ColumnColumn("type", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass),
				new ColumnColumn("processid", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)
		};
	}


	/**
	 * 获取daoAccess.
	 *
	 * @return 获取daoAccess.
	 */
	public DaoAccess getDaoAccess() {
		return ProcessOB.getDaoAccess();
	}

	/**
	 * 释放资源
	 */
	public void release() {

	}

	/**
	 * 刷新管理器
	 */
	public void refreshManager() {

	}


	public boolean isSupport() {
		return VT4FR.WORK_FLOW.support();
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
			// The wrap keeps the checked exception out of the field initialisers and expressions
			// that call this method. The ClassNotFoundException remains reachable through
			// getCause.
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
		}
		return clazz;
	}
}
