package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;
import java.util.Set;

/**
 * 角色的DAO操作接口
 */
public interface RoleDAO {

	/**
	 * 得到指定角色的入口权限
	 * 
	 * @param id
	 *            角色ID
	 * @return 入口权限的集合
	 * @throws Exception
	 *             抛出该异常
	 */
	public Set getEntryPrivileges(long id) throws Exception;

	/**
	 * 得到指定角色的模块权限
	 * 
	 * @param id
	 *            角色ID
	 * @return 模块权限的集合
	 * @throws Exception
	 *             抛出异常
	 */
	public Set getModulePrivileges(long id) throws Exception;

	/**
	 * 获得特定板块的权限
	 * 
	 * @param id
	 *            角色的ID
	 * @param plateFactoryName
	 *            板块名称
	 * @return 权限的Set
	 * @throws Exception
	 *             抛出异常
	 */
	public Set getPrivilegesWithPlateName(long id, String plateFactoryName) throws Exception;

	/**
	 * 更新指定角色的入口权限
	 * 
	 * @param id
	 *            角色id
	 * @param add
	 *            要新加的权限集合
	 * @param remove
	 *            要删除的权限集合
	 */
	public void updateEntryPrivileges(long id, List add, List remove) throws Exception;

	/**
	 * 更新指定角色的模块权限
	 */
	public void updateModulePrivileges(long id, List add, List remove) throws Exception;

	/**
	 * 更新特定模块的特定权限
	 * 
	 * @param parentId
	 *            如角色id
	 * @param add
	 *            要新加的权限集合
	 * @param remove
	 *            要删除的权限集合
	 * @param plateFactoryName
	 *            板块名称
	 */
	public void updatePlatePrivileges(long parentId, List add, List remove, String plateFactoryName)
			throws Exception;

	/**
	 * Reorders entries of the given type using a session supplied by the caller, who owns its
	 * transaction.
	 */
	public void sortByEntryID(int type, long[] entryIDs, DAOSession session) throws Exception;

}
