/*
 * Lazily created singleton that changes custom roles through the CustomRoleDAO of the current
 * Control and keeps CustomRoleCache and UserCache in step. Each privilege write takes a per-role
 * lock from IDLockCreator. It then reads the stored privileges back and refreshes the cache; if
 * that refresh fails, the whole role cache is rebuilt. Changing a role's users, or deleting a
 * role, clears the whole user cache. Privilege reads go through CustomRoleCache after
 * FSContext.initData.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 自定义角色: 增删改, 角色的用户, 以及它对模块, 节点和各模块对象的权限. 权限改动后刷新CustomRoleCache.
 */
public class CustomRoleControl {
	/**
	 * Created on the first getInstance call.
	 */
	private static CustomRoleControl instance;
	/**
	 * Hands out one lock object per role id. Every getIDLock below is paired with releaseIDLock in
	 * a finally block.
	 */
	private final IDLockCreator sroleDaoIDLockCreator = new IDLockCreator();

	public static CustomRoleControl getInstance() {
		if (instance == null) {
			instance = new CustomRoleControl();
		}
		return instance;
	}

	private CustomRoleControl() {
	}

	/**
	 * The DAO is looked up on every call, so replacing the Control in FSConfig takes effect on the
	 * next call.
	 */
	private CustomRoleDAO getDAO() {
		return FSConfig.getInstance().getControl().getCustomRoleDAO();
	}

	/**
	 * 新增角色, 成功后role的id为库中的id
	 */
	public boolean addCustomRole(CustomRole role) throws Exception {
		if (role == null) {
			return false;
		}
		// The id is forced to -1 so that save inserts a new row. An id that is still negative
		// after save counts as failure.
		role.setId(-1L);
		getDAO().save(role);
		if (role.getId() < 0) {
			return false;
		}
		try {
			// The row is already saved at this point, so a failure while caching rebuilds the
			// cache instead of failing the call.
			CustomRoleCache.cacheNew(role);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			CustomRoleCache.reInitCache();
		}
		return true;
	}

	/**
	 * 新增角色, 连同它的用户, 模块权限与节点权限; 返回新角色的id, 失败时为-1
	 */
	public long addCustomRole(CustomRole role, long[] userIDs, Set moduleIdSet, Set entryIdSet) throws Exception {
		// Returns -1 only when the role itself could not be saved. Each later step runs only for a
		// non-null, non-empty argument. Module and entry ids are only added, never removed.
		if (!addCustomRole(role)) {
			return -1L;
		}
		if (userIDs != null && userIDs.length > 0) {
			updateUsers(role.getId(), userIDs);
		}
		if (moduleIdSet != null && !moduleIdSet.isEmpty()) {
			updateModulePrivileges(role.getId(), moduleIdSet, null);
		}
		if (entryIdSet != null && !entryIdSet.isEmpty()) {
			updateEntryPrivileges(role.getId(), entryIdSet, null);
		}
		return role.getId();
	}

	/**
	 * 给角色加上某模块(流程等)对象的权限, 角色还没保存时先保存
	 */
	public long addPlateCustomRole(CustomRole role, long[] userIDs, Set ids, String plateName) throws Exception {
		// Only a role with a negative id is saved first, together with its users but no module or
		// entry privileges. For a role that already has an id, say 5, userIDs is ignored.
		if (role.getId() < 0 && addCustomRole(role, userIDs, null, null) < 0) {
			return -1L;
		}
		// A null set skips the privilege update, but the role id is still returned.
		if (ids != null) {
			updatePlatePrivileges(role.getId(), ids, null, plateName);
		}
		return role.getId();
	}

	public boolean deleteCustomRole(long roleID) throws Exception {
		if (roleID < 0) {
			return false;
		}
		Object lock = sroleDaoIDLockCreator.getIDLock(roleID);
		boolean deleted;
		try {
			synchronized (lock) {
				deleted = getDAO().deleteByID(roleID);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		// A deleted role changes the roles of all its members, so every cached user is dropped
		// rather than tracking which ones were affected.
		if (deleted) {
			CustomRoleCache.removeCache(roleID);
			UserCache.removeAllCache();
		}
		return deleted;
	}

	public boolean updateCustomRoleName(long roleID, String name) throws Exception {
		if (roleID < 0) {
			return false;
		}
		boolean updated = getDAO().updateRoleName(roleID, name);
		if (updated) {
			// The cache is touched only when the DAO reports that a row changed.
			CustomRoleCache.refreshCustomRoleName(roleID, name);
		}
		return updated;
	}

	/**
	 * 全部角色, 每个是角色的JSON
	 */
	public JSONArray getAllCustomRoleInfo() throws Exception {
		JSONArray ja = new JSONArray();
		List list = getDAO().findAll();
		// A null list from findAll gives an empty array.
		for (int i = 0; list != null && i < list.size(); i++) {
			ja.put(((CustomRole) list.get(i)).createJSONConfig());
		}
		return ja;
	}

	/**
	 * 角色的用户id(Long)
	 */
	public Set getUsersID(long roleID) throws Exception {
		Set ids = new HashSet();
		Set users = getDAO().getUserSet(roleID, true);
		// A null user set is read as empty.
		for (Iterator it = users == null ? new HashSet().iterator() : users.iterator(); it.hasNext();) {
			Object user = it.next();
			// An element may be a User or a RelationObject link row; for a link row, the user id
			// is taken with getValue(User.class). Negative ids are left out.
			long id = user instanceof User ? ((User) user).getId() : ((com.fr.data.dao.RelationObject) user).getValue(User.class);
			if (id >= 0) {
				ids.add(new Long(id));
			}
		}
		return ids;
	}

	/**
	 * 角色的用户, 每个是用户的JSON
	 */
	public JSONArray getUsersInfo(long roleID) throws Exception {
		JSONArray ja = new JSONArray();
		Iterator it = getUsersID(roleID).iterator();
		while (it.hasNext()) {
			// Users that can no longer be found are skipped, so the array can be shorter than the
			// id set.
			User user = UserControl.getInstance().getUser(((Long) it.next()).longValue());
			if (user != null) {
				ja.put(user.createJSONConfig());
			}
		}
		return ja;
	}

	/**
	 * 角色的用户换成userIDs
	 */
	public void updateUsers(long roleID, long[] userIDs) throws Exception {
		// 先在事务外读一次, 关联表还没有时在这里建好(建表不能等在DAO的事务里)
		getDAO().getUserSet(roleID, true);
		// The users are passed as User objects that carry only their ids.
		getDAO().updateUsers(roleID, toUserSet(userIDs));
		UserCache.removeAllCache();
	}

	public void removeUsers(long roleID, long[] userIDs) throws Exception {
		// Does the same read outside the transaction as updateUsers, before removing users.
		getDAO().getUserSet(roleID, true);
		getDAO().removeUsers(roleID, toUserSet(userIDs));
		UserCache.removeAllCache();
	}

	private static Set toUserSet(long[] userIDs) {
		Set set = new HashSet();
		// A null array gives an empty set.
		for (int i = 0; userIDs != null && i < userIDs.length; i++) {
			set.add(new User(userIDs[i]));
		}
		return set;
	}

	/**
	 * 角色能看的节点, 每个是"类型id"的字符串
	 */
	public List getAllEntryPrivileges(long roleID) {
		// Loads the platform data before the cache is read. A null from the cache becomes a new
		// empty list that is not stored, so adding to it changes nothing.
		FSContext.initData();
		List list = CustomRoleCache.getAllEntryPrivileges(roleID, false);
		return list == null ? new ArrayList() : list;
	}

	public List getAllModulePrivileges(long roleID) {
		FSContext.initData();
		List list = CustomRoleCache.getAllModulePrivileges(roleID);
		return list == null ? new ArrayList() : list;
	}

	public List getAllPlatePrivileges(long roleID, String plateName) {
		FSContext.initData();
		List list = CustomRoleCache.getAllPrivilegesWithPlateName(roleID, plateName);
		return list == null ? new ArrayList() : list;
	}

	public void updateModulePrivileges(long roleID, Set moduleSet2Add, Set moduleSet2Remove) throws Exception {
		if (roleID < 0) {
			return;
		}
		// Reads once before taking the lock, as updateUsers does.
		getDAO().getModulePrivileges(roleID);
		Object lock = sroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (lock) {
				// toList turns null into an empty list, so either set may be null.
				getDAO().updateModulePrivileges(roleID, toList(moduleSet2Add), toList(moduleSet2Remove));
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			// The cache is refreshed from a fresh DAO read after the lock is released, not from
			// the sets passed in.
			CustomRoleCache.refreshModulePrivileges(roleID, getDAO().getModulePrivileges(roleID));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			CustomRoleCache.reInitCache();
		}
	}

	/**
	 * @param entrySet2Add 要加的节点(EntryTypeAndID)
	 * @param entrySet2Remove 要去掉的节点(EntryTypeAndID)
	 */
	public void updateEntryPrivileges(long roleID, Set entrySet2Add, Set entrySet2Remove) throws Exception {
		if (roleID < 0) {
			return;
		}
		// Reads once before taking the lock, as updateUsers does.
		getDAO().getEntryPrivileges(roleID);
		Object lock = sroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (lock) {
				getDAO().updateEntryPrivileges(roleID, toList(entrySet2Add), toList(entrySet2Remove));
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			// The cache is rebuilt from what the DAO now stores for this role.
			CustomRoleCache.refreshEntryPrivileges(roleID, getDAO().getEntryPrivileges(roleID));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			CustomRoleCache.reInitCache();
		}
	}

	public void updatePlatePrivileges(long roleID, Set set2Add, Set set2Remove, String plateName) throws Exception {
		if (roleID < 0) {
			return;
		}
		// Reads once before taking the lock, scoped to plateName.
		getDAO().getPrivilegesWithPlateName(roleID, plateName);
		Object lock = sroleDaoIDLockCreator.getIDLock(roleID);
		try {
			synchronized (lock) {
				getDAO().updatePlatePrivileges(roleID, toList(set2Add), toList(set2Remove), plateName);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			// Refreshes only this module's privileges in the cache, read back from the DAO.
			CustomRoleCache.refreshPrivilegesWithPlateName(roleID, getDAO().getPrivilegesWithPlateName(roleID, plateName), plateName);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			CustomRoleCache.reInitCache();
		}
	}

	/**
	 * Copies the set into a new list; null gives an empty list.
	 */
	private static List toList(Set set) {
		List list = new ArrayList();
		if (set != null) {
			list.addAll(set);
		}
		return list;
	}
}
