/*
 * Lazily created singleton for departments that works through the current Control's DepartmentDAO
 * and keeps DepartmentCache in step. Deletion walks the children found by pid and removes the
 * deepest ones first, then clears the user cache. Tree, path and name queries are answered from
 * DepartmentCache. The employee listing works only when the user DAO is the HSQL one.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.DepartmentTreeNode;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.hsqldb.HSQLUserDAO;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * 部门的增删改查. 部门以pid连成树, 缓存在DepartmentCache中.
 */
public class DepartmentControl {
	private static DepartmentControl instance;

	public static DepartmentControl getInstance() {
		if (instance == null) {
			instance = new DepartmentControl();
		}
		return instance;
	}

	private DepartmentControl() {
	}

	private DepartmentDAO getDAO() {
		return FSConfig.getInstance().getControl().getDepartmentDAO();
	}

	/**
	 * 新增部门, 成功后department的id为库中的id
	 */
	public boolean addDepartment(Department department) throws Exception {
		if (department == null) {
			return false;
		}
		// The id is forced to -1 so that save inserts a new row; an id still below 0 afterwards
		// means the save failed.
		department.setId(-1L);
		getDAO().save(department);
		if (department.getId() < 0) {
			return false;
		}
		DepartmentCache.cache(department);
		return true;
	}

	public boolean updateDepartmentName(long departmentID, String name) throws Exception {
		if (departmentID < 0) {
			return false;
		}
		boolean updated = getDAO().updateName(departmentID, name);
		if (updated) {
			DepartmentCache.cacheNewName(departmentID, name);
		}
		return updated;
	}

	/**
	 * 删除部门与它的下级部门; 这些部门中的岗位与公司角色随之删除
	 */
	public boolean deleteDepartment(long departmentID) throws Exception {
		if (departmentID < 0) {
			return false;
		}
		// Every department is loaded on each call, and each recursive call loads them again.
		// Example: deleting 3, whose child 7 has child 9, deletes 9, then 7, then 3.
		List all = getDAO().findAll();
		for (int i = 0; all != null && i < all.size(); i++) {
			Department child = (Department) all.get(i);
			// Skipping a department whose pid is its own id prevents endless recursion.
			if (child.getPid() == departmentID && child.getId() != departmentID) {
				deleteDepartment(child.getId());
			}
		}
		// The result covers only this department; the results of deleting its children are not
		// checked.
		boolean deleted = getDAO().deleteByID(departmentID);
		if (deleted) {
			DepartmentCache.removeCache(departmentID);
			// Cached users are cleared, since their department data may refer to the removed
			// departments.
			UserCache.removeAllCache();
		}
		return deleted;
	}

	/**
	 * 部门的显示名: 从上级到本级的部门名以flag连起来
	 */
	public String getDepartmentShowName(long departmentID, String flag) {
		return DepartmentCache.getShowDepartmentName(departmentID, flag);
	}

	/**
	 * 从本部门到最上级的部门id
	 */
	public Long[] getDepartmentIDPath(long departmentID) {
		return DepartmentCache.getDepartmentPath(departmentID);
	}

	/**
	 * 部门树. special为true时在前面加上"全部部门"(公司角色用; 它不在树中)
	 */
	public JSONArray getAllDepartmentInfo(boolean special) throws Exception {
		// Makes sure the cached tree is built before the root is read.
		DepartmentCache.initCacheTree();
		JSONArray ja = new JSONArray();
		if (special) {
			// The "all departments" entry is read from the DAO using CompanyRoleControl's id and
			// placed first; it is left out if that row is missing.
			Department all = getDAO().findByID(CompanyRoleControl.getInstance().getDepartmentAllID());
			if (all != null) {
				ja.put(all.createJSONConfig());
			}
		}
		DepartmentTreeNode root = DepartmentCache.getRootNode();
		// A null root gives no nodes. Only the root's direct children are added here, each through
		// its own createJSONConfig.
		DepartmentTreeNode[] nodes = root == null ? new DepartmentTreeNode[0] : root.getNodes();
		for (int i = 0; i < nodes.length; i++) {
			ja.put(nodes[i].createJSONConfig());
		}
		return ja;
	}

	/**
	 * 部门中的员工: 员工id, 用户与职位
	 */
	public JSONArray getUserAndPostsInfo(long departmentID) throws Exception {
		JSONArray ja = new JSONArray();
		// Any other user DAO gives an empty array.
		if (!(FSConfig.getInstance().getControl().getUserDAO() instanceof HSQLUserDAO)) {
			return ja;
		}
		List employees = ((HSQLUserDAO) FSConfig.getInstance().getControl().getUserDAO()).findEmployeesByDepartment(departmentID);
		for (int i = 0; i < employees.size(); i++) {
			// Each row is read as employee id, user id, department id and post id, in that order;
			// rows whose user is not found are skipped.
			long[] employee = (long[]) employees.get(i);
			User user = UserControl.getInstance().getUser(employee[1]);
			if (user == null) {
				continue;
			}
			JSONObject jo = new JSONObject();
			jo.put("id", employee[0]);
			jo.put("userid", employee[1]);
			jo.put("username", user.getUsername());
			jo.put("realname", user.getRealname());
			jo.put("departid", employee[2]);
			jo.put("postid", employee[3]);
			jo.put("postname", PostControl.getInstance().getPostName(employee[3]));
			ja.put(jo);
		}
		return ja;
	}
}
