/*
 * Declares persistence for company roles: besides the privilege operations inherited from RoleDAO,
 * it saves, deletes and updates roles, and looks them up by id, post, department, or one post with
 * several departments. List results are raw, so callers cast each element.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * 公司角色的DAO
 */
public interface CompanyRoleDAO extends RoleDAO {

	public void save(CompanyRole role) throws Exception;

	public boolean delete(CompanyRole role) throws Exception;

	public boolean deleteByID(long id) throws Exception;

	/**
	 * Rewrites only the role's department and post links; the hsqldb implementation returns false,
	 * writing nothing, for a negative id or a null department or post.
	 */
	public boolean update(long id, Department department, Post post) throws Exception;

	public CompanyRole findByID(long id) throws Exception;

	public List findAll() throws Exception;

	public List findByPost(Post post) throws Exception;

	public List findByDepartMent(Department department) throws Exception;

	/**
	 * 根据岗位,部门得到一组角色
	 * 
	 * @param postID
	 *            岗位id
	 * @param departOrgIDs
	 *            部门oid
	 */
	public List findByPostAndDepartment(Long postID, Long[] departOrgIDs) throws Exception;

}
