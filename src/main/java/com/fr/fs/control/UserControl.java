/*
 * Serves user records, their jobs (a department plus a post) and their privileges. Most reads and
 * writes go through the UserDAO that FSConfig supplies at call time, but job rows go through
 * HSQLUserDAO directly and fail with UnsupportedOperationException on any other DAO. Each change
 * to a user's data is followed by a UserCache eviction or refresh. Privilege checks read only the
 * caches, after FSContext.initData, and try custom roles before company roles. The system manager
 * id gets every privilege, no jobs and no roles, and getUser builds it without the DAO.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.control.dao.hsqldb.HSQLUserDAO;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 用户的增删改查, 岗位与角色, 以及用户对模块, 节点和各模块对象的权限.
 * 权限是用户各自定义角色与公司角色(由岗位得出)的权限之和; 系统管理员有全部权限.
 */
public class UserControl {
	/**
	 * 系统管理员不在用户表中, 用这个id表示
	 */
	public static final long SUPER_MANAGER_ID = -999L;

	private static UserControl instance;

	/**
	 * Ids, as Long, of logged-in users; login and logout both lock on the set itself before
	 * changing it.
	 */
	private Set onlineUsers = new HashSet();

	public static UserControl getInstance() {
		if (instance == null) {
			instance = new UserControl();
		}
		return instance;
	}

	private UserControl() {
	}

	private UserDAO getUserDAO() {
		return FSConfig.getInstance().getControl().getUserDAO();
	}

	public long getSuperManagerID() {
		return SUPER_MANAGER_ID;
	}

	/**
	 * 用户, 系统管理员时是一个以管理员名为用户名的User, 没有时为null
	 */
	public User getUser(long userID) throws Exception {
		// The manager has no row, so a fresh User is built on each call, with both username and
		// real name set to the root manager name from PrivilegeManager.
		if (userID == SUPER_MANAGER_ID) {
			User root = new User(SUPER_MANAGER_ID);
			root.setUsername(PrivilegeManager.getInstance().getRootManagerName());
			root.setRealname(PrivilegeManager.getInstance().getRootManagerName());
			return root;
		}
		return getUserDAO().findByID(userID);
	}

	public List findAllUser() throws Exception {
		return getUserDAO().findAll();
	}

	/**
	 * 新增用户, 成功后user的id为库中的id
	 */
	public boolean addUser(User user) throws Exception {
		if (user == null) {
			return false;
		}
		// Reset to -1 so success can be read from the id that save writes back; a save that leaves
		// -1 gives false.
		user.setId(-1L);
		getUserDAO().save(user);
		return user.getId() >= 0;
	}

	/**
	 * 按user的id改用户名, 真实姓名与密码(密码为空时不改)
	 */
	public boolean updateUserAuthInfo(User user) throws Exception {
		if (user == null || user.getId() < 0) {
			return false;
		}
		User old = getUserDAO().findByID(user.getId());
		if (old == null) {
			return false;
		}
		// A null or empty password keeps the stored one, e.g. "" writes back old.getPassword().
		String password = user.getPassword() == null || user.getPassword().length() == 0 ? old.getPassword() : user.getPassword();
		return getUserDAO().update(user.getId(), user.getUsername(), user.getRealname(), password);
	}

	public boolean deleteUser(long userID) throws Exception {
		boolean deleted = getUserDAO().deleteByID(userID);
		// Only this user's cache entry is evicted, and only when a row was removed.
		if (deleted) {
			UserCache.removeCache(userID);
		}
		return deleted;
	}

	/**
	 * 全部用户的信息; userID是系统管理员时也列出管理员
	 */
	public JSONArray getAllUserInfo(long userID) throws Exception {
		JSONArray ja = new JSONArray();
		// The manager entry appears only for a manager caller and comes first; stored users
		// follow, sorted by username.
		if (userID == SUPER_MANAGER_ID) {
			ja.put(getUser(SUPER_MANAGER_ID).createJSONConfig());
		}
		List users = getUserDAO().findAllSortByUserName();
		for (int i = 0; users != null && i < users.size(); i++) {
			ja.put(((User) users.get(i)).createJSONConfig());
		}
		return ja;
	}

	/**
	 * 全部用户的信息, 每个带上他所在的部门与职位(positions)
	 */
	public JSONArray getAllUserInfo4D(long userID) throws Exception {
		JSONArray ja = new JSONArray();
		List users = getUserDAO().findAllSortByUserName();
		for (int i = 0; users != null && i < users.size(); i++) {
			User user = (User) users.get(i);
			JSONObject jo = user.createJSONConfig();
			JSONArray positions = new JSONArray();
			// One getUserDP call per user, and that call looks up each job's department and post
			// name in turn.
			FArray dp = getUserDP(user.getId());
			for (int j = 0; j < dp.length(); j++) {
				positions.put(dp.elementAt(j));
			}
			jo.put("positions", positions);
			ja.put(jo);
		}
		return ja;
	}

	/**
	 * 用户的自定义角色名
	 */
	public FArray getAllSRoleNames(long userID) throws Exception {
		FArray names = new FArray();
		if (userID == SUPER_MANAGER_ID) {
			return names;
		}
		// Loads platform data before role ids are read from UserCache.
		FSContext.initData();
		Iterator it = UserCache.getCustomRoleIDs(userID).iterator();
		while (it.hasNext()) {
			String name = CustomRoleCache.getSRoleName(((Long) it.next()).longValue());
			// Role ids the CustomRoleCache cannot name are skipped rather than added as null.
			if (name != null) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * 用户的岗位, 每个是 {departments: 部门名, jobTitle: 职位名}
	 */
	public FArray getUserDP(long userID) throws Exception {
		FArray array = new FArray();
		if (userID == SUPER_MANAGER_ID) {
			return array;
		}
		Set jobs = getUserDAO().getJobSet(userID);
		for (Iterator it = jobs.iterator(); it.hasNext();) {
			Object job = it.next();
			// Non-RelationObject entries are skipped; each kept job yields its department's
			// display name joined by "," and its post name, which is null when the post is missing
			// or its lookup failed.
			if (!(job instanceof RelationObject)) {
				continue;
			}
			long departmentID = ((RelationObject) job).getValue(Department.class);
			long postID = ((RelationObject) job).getValue(Post.class);
			JSONObject jo = new JSONObject();
			jo.put("departments", DepartmentControl.getInstance().getDepartmentShowName(departmentID, ","));
			jo.put("jobTitle", PostControl.getInstance().getPostName(postID));
			array.add(jo);
		}
		return array;
	}

	/**
	 * 在某部门某职位上的用户id(Long)
	 */
	public Set getDepartPostUsers(long departmentID, long postID) throws Exception {
		Set ids = new HashSet();
		Set users = getUserDAO().getUserSet(departmentID, postID);
		for (Iterator it = users.iterator(); users != null && it.hasNext();) {
			Object user = it.next();
			// Only User entries count, each added as its id boxed in a Long so callers test
			// membership with Long values.
			if (user instanceof User) {
				ids.add(new Long(((User) user).getId()));
			}
		}
		return ids;
	}

	/**
	 * 给用户加一个岗位, 返回这个员工的id
	 */
	public long addDepartmentAndPost2User(long userID, long departmentID, long postID) throws Exception {
		// Throws UnsupportedOperationException unless the platform DAO is in use; addEmployee
		// gives -1 for any negative id, and the user's cache is refreshed whenever it returns.
		long id = hsqlUserDAO().addEmployee(userID, departmentID, postID);
		UserCache.refreshUser(userID);
		return id;
	}

	public boolean updateDepartmentAndPost2User(long employeeID, long userID, long postID) throws Exception {
		// The row is read before the update because the job may move to another user: old[1], the
		// previous user id in the {employee, user, department, post} row, is refreshed as well as
		// the new user. With no row, updated is false and only userID is refreshed.
		long[] old = hsqlUserDAO().findEmployee(employeeID);
		boolean updated = hsqlUserDAO().updateEmployee(employeeID, userID, postID);
		if (old != null) {
			UserCache.refreshUser(old[1]);
		}
		UserCache.refreshUser(userID);
		return updated;
	}

	public boolean removeDepartmentAndPost2User(long employeeID) throws Exception {
		// Read first so the owning user, old[1], can be refreshed after the row is gone; an
		// unknown employee id refreshes no one.
		long[] old = hsqlUserDAO().findEmployee(employeeID);
		boolean removed = hsqlUserDAO().removeEmployee(employeeID);
		if (old != null) {
			UserCache.refreshUser(old[1]);
		}
		return removed;
	}

	/**
	 * 员工(岗位)只在平台库中维护
	 */
	private HSQLUserDAO hsqlUserDAO() {
		UserDAO dao = getUserDAO();
		if (!(dao instanceof HSQLUserDAO)) {
			throw new UnsupportedOperationException();
		}
		return (HSQLUserDAO) dao;
	}

	public void login(long userID) {
		synchronized (onlineUsers) {
			onlineUsers.add(new Long(userID));
		}
	}

	public void logout(long userID) {
		synchronized (onlineUsers) {
			onlineUsers.remove(new Long(userID));
		}
		// The cache is refreshed even if the id was not in the online set.
		UserCache.refreshUser(userID);
	}

	/**
	 * 用户能否看到某个节点(类型, id)
	 */
	public boolean hasEntryPrivilege(long userID, int entryType, long entryID) {
		// Manager passes at once and any other negative id fails. Otherwise the first custom role,
		// then company role, that is cached and grants this entry returns true. Roles missing from
		// their cache are skipped, and any exception is logged and counts as no privilege.
		if (userID == SUPER_MANAGER_ID) {
			return true;
		}
		if (userID < 0) {
			return false;
		}
		FSContext.initData();
		try {
			Iterator it = UserCache.getCustomRoleIDs(userID).iterator();
			while (it.hasNext()) {
				long roleID = ((Long) it.next()).longValue();
				if (CustomRoleCache.containCache(roleID) && CustomRoleCache.containEntryPrivilege(roleID, entryType, entryID)) {
					return true;
				}
			}
			it = UserCache.getCompanyRoleIDs(userID).iterator();
			while (it.hasNext()) {
				long roleID = ((Long) it.next()).longValue();
				if (CompanyRoleCache.containCache(roleID) && CompanyRoleCache.containEntryPrivilege(roleID, entryType, entryID)) {
					return true;
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 用户有没有某个管理模块的权限
	 */
	public boolean hasModulePrivilege(long userID, long moduleID) {
		// Same order and rules as hasEntryPrivilege, testing the module id instead of an entry.
		if (userID == SUPER_MANAGER_ID) {
			return true;
		}
		if (userID < 0) {
			return false;
		}
		FSContext.initData();
		try {
			Iterator it = UserCache.getCustomRoleIDs(userID).iterator();
			while (it.hasNext()) {
				long roleID = ((Long) it.next()).longValue();
				if (CustomRoleCache.containCache(roleID) && CustomRoleCache.containModulePrivilege(roleID, moduleID)) {
					return true;
				}
			}
			it = UserCache.getCompanyRoleIDs(userID).iterator();
			while (it.hasNext()) {
				long roleID = ((Long) it.next()).longValue();
				if (CompanyRoleCache.containCache(roleID) && CompanyRoleCache.containModulePrivilege(roleID, moduleID)) {
					return true;
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 用户对某模块(流程等)中对象的权限
	 */
	public boolean hasPlatePrivilege(long userID, long id, String plateName) {
		if (userID == SUPER_MANAGER_ID) {
			return true;
		}
		if (userID < 0) {
			return false;
		}
		// Exceptions are not caught here, unlike the other checks; the id is boxed to Long to
		// match the cached set.
		FSContext.initData();
		return UserCache.getAllPlatePrivileges(userID, plateName).contains(new Long(id));
	}

	/**
	 * 用户自己的BI报表
	 */
	public List getBIReportNodes(long userID) throws Exception {
		List list = FSConfig.getInstance().getControl().getBIReportDAO().findByUserID(userID);
		// A null DAO result becomes an empty list, so callers can iterate without a null check.
		return list == null ? new ArrayList() : list;
	}

	/**
	 * 别人共享给该用户的BI报表
	 */
	public List getBIReportNodesShared2UserId(long userID) throws Exception {
		List list = new ArrayList();
		long[] ids = FSConfig.getInstance().getControl().getBISharedReportDAO().findTemplateIdsByUserId(userID);
		// A null id array yields an empty list, and ids for which findByID returns null are
		// skipped.
		for (int i = 0; ids != null && i < ids.length; i++) {
			BIReportNode node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(ids[i]);
			if (node != null) {
				list.add(node);
			}
		}
		return list;
	}
}
