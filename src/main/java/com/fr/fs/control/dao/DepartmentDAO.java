/*
 * Contract for saving, deleting, loading and listing departments, looking one up by name and
 * renaming it; deletion and renaming return whether a row changed.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Department;

import java.util.List;

/**
 * 部门的DAO
 */
public interface DepartmentDAO {
	public void save(Department department) throws Exception;

	public boolean deleteByID(long id) throws Exception;

	public Department findByID(long id) throws Exception;

	public List findAll() throws Exception;

	public Department findByDepartmentName(String name) throws Exception;

	/**
	 * 改名, 返回是否有记录被更新
	 */
	public boolean updateName(long id, String name) throws Exception;
}
