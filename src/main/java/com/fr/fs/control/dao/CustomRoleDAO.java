/*
 * Declares persistence for custom roles, which are named roles that also hold a set of users that
 * can be read, extended, reduced or replaced as a whole.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CustomRole;

import java.util.List;
import java.util.Set;

/**
 * 自定义角色的DAO
 */
public interface CustomRoleDAO extends RoleDAO {
	public void save(CustomRole role) throws Exception;

	public boolean delete(CustomRole role) throws Exception;

	public boolean deleteByID(long id) throws Exception;

	public CustomRole findByID(long id) throws Exception;

	public boolean updateRoleName(long id, String roleName) throws Exception;

	public List findAll() throws Exception;

	/**
	 * The hsqldb implementation returns the first role with this name, or null when none matches.
	 */
	public CustomRole findByRoleName(String roleName) throws Exception;

	/**
	 * 得到角色所关联的用户的集合
	 * 
	 * @param id
	 *            角色id
	 */
	public Set getUserSet(long id, boolean noStatusCheck) throws Exception;

	public void addUsers(long cRoleID, Set users) throws Exception;

	public void removeUsers(long cRoleID, Set users) throws Exception;

	/**
	 * Replaces the role's whole user set, unlike addUsers and removeUsers.
	 */
	public void updateUsers(long cRoleID, Set users) throws Exception;

}
