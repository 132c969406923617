/*
 * Reads departments from TableDataSyncDB by id, by name or all at once. save, deleteByID and
 * updateName throw UnsupportedOperationException, so a caller that writes departments gets that
 * exception while this DAO is in use.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Department;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.DepartmentDAO;

import java.util.List;

/**
 * 同步数据集中的部门: 只读, 部门由数据集给出
 */
public class TableDataDepartmentDAO implements DepartmentDAO {
	private static TableDataDepartmentDAO instance = null;

	public static TableDataDepartmentDAO getInstance() {
		if (instance == null) {
			instance = new TableDataDepartmentDAO();
		}
		return instance;
	}

	private TableDataDepartmentDAO() {
	}

	/**
	 * Throws instead of returning false, so a refused write cannot be read as a quiet failure.
	 */
	public void save(Department department) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean deleteByID(long id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean updateName(long id, String name) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Department findByID(long id) throws Exception {
		return TableDataSyncDB.getInstance().findDepartmentByID(id);
	}

	public List findAll() throws Exception {
		return TableDataSyncDB.getInstance().findAllDepartment();
	}

	public Department findByDepartmentName(String name) throws Exception {
		return TableDataSyncDB.getInstance().findDepartmentByDpName(name);
	}
}
