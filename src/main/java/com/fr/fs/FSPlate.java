/*
 * Contract that each plugin plate implements. PlateFactory stores instances by name and forwards
 * lookups to them. FSModule calls initData after startup and release at shutdown.
 */
package com.fr.fs;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.stable.web.core.Service;

import java.util.List;

/**
 * 平台，插件化。支持java硬编码，支持数据库中配置
 * 举例：日程安排。那么他对外暴露的接口有哪些呢?
 * 
 * 定时任务，计划任务，邮件重发任务
 * 
 * 1.adapter/plate服务注册
 * 2.初始化配置
 * 3.增删改查plate中的数据
 * 4.释放/卸载插件
 * 5.........
 *
 */
public interface FSPlate {
	
	//定时任务信息收集，收集到FScontext
	void initData(); 
	
	/**
     * @return 服务注册
     */
    Service[] service4Register();
    
    //DAOMapper的注册
	ObjectTableMapper[] mappers4Register();
	
	//关联的权限类，约定哪些plate需要权限控制可以提供这个类
	Class getRelationClass();
	
	TableDataDAOControl.ColumnColumn[] getTableDataColumns();

	
	FieldColumnMapper[] columnMappers4Company();
	FieldColumnMapper[] columnMappers4Custom();
	
	RelationFCMapper getRelationFCMapper4Custom();
	RelationFCMapper getRelationFCMapper4Company();
	
	Object createPrivilegeObject(long id);
	
	 /**
	  * 因为支持ColumnPrivilegeControl了，所以必须能获得所有权限ID的集合。
	  */
	List getAllPrivilegesID();
	
	/**
	 * PlateFactory.savePlate2Module saves the Module returned here for each plate, passing in the
	 * parent module id.
	 */
	Module plate2EntityModule(long moduleId);
	
	DaoAccess getDaoAccess();
	
	void refreshManager();
	
	//资源释放
	void release();
	
	/** 是否支持该plate */
	public boolean isSupport();
}
