/*
 * Static per-user cache mapping a user id to a small record of custom role ids, company role ids
 * and recent history. Role sets load lazily from the user DAO on first request and are handed out
 * as copies. refreshUser resets one user's sets, and company-role changes reset every user's
 * company set, while history is kept in both cases. getAllPlatePrivileges merges the privileges of
 * both role kinds through the role caches, except for the super manager, who gets every privilege
 * the plate lists.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSPlate;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户的缓存: 他的自定义角色, 公司角色(由岗位得出)与最近打开的节点.
 * 角色在第一次用到时从DAO读出, 角色或岗位变了时整个或单个清掉.
 */
public class UserCache {
	/**
	 * 每个用户记下的最近打开的节点个数
	 */
	public static final int MAX_HISTORY = 10;

	/**
	 * A record is created on first use by getInfo and only removed by removeCache, removeAllCache
	 * or an environment change.
	 */
	private static Map userMap = new Hashtable();

	static {
		// 换了环境就是另一个库, 用户的id不再对得上
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				userMap.clear();
			}
		});
	}

	private UserCache() {
	}

	/**
	 * 打开过的节点: 前台的id, 显示的文字与显示方式
	 */
	public static class IDText {
		private String id;
		private String text;
		private int showType;

		public IDText(String id, String text, int showType) {
			this.id = id;
			this.text = text;
			this.showType = showType;
		}

		public String getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public int getShowType() {
			return showType;
		}

		/**
		 * Equality uses the front-end id only, so reopening a node with new text or show type
		 * replaces its older history item; an item with a null id is never matched.
		 */
		public boolean equals(Object obj) {
			return obj instanceof IDText && id != null && id.equals(((IDText) obj).id);
		}

		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}
	}

	private static class UserInfoCache {
		/**
		 * null means not loaded yet, while an empty set means loaded with no roles.
		 */
		Set customRoleIDs;
		Set companyRoleIDs;
		LinkedList history = new LinkedList();
	}

	/**
	 * Creates the record on first access, so any call that goes through it registers the user in
	 * the map.
	 */
	private static UserInfoCache getInfo(long userID) {
		Long key = new Long(userID);
		UserInfoCache info = (UserInfoCache) userMap.get(key);
		if (info == null) {
			info = new UserInfoCache();
			userMap.put(key, info);
		}
		return info;
	}

	/**
	 * 用户的自定义角色id(Long)
	 */
	public static Set getCustomRoleIDs(long userID) throws Exception {
		UserInfoCache info = getInfo(userID);
		// Locking this user's record makes the load happen once while other users proceed.
		synchronized (info) {
			if (info.customRoleIDs == null) {
				Set ids = new HashSet();
				Set roles = FSConfig.getInstance().getControl().getUserDAO().getSRoleSet(userID);
				if (roles != null) {
					for (Iterator it = roles.iterator(); it.hasNext();) {
						// The DAO set may hold relation objects, beans or plain numbers; idOf maps
						// each one to an id and negative results are skipped.
						long id = idOf(it.next(), CustomRole.class);
						if (id >= 0) {
							ids.add(new Long(id));
						}
					}
				}
				info.customRoleIDs = ids;
			}
			// Returns a copy, so changes made by the caller do not reach the cache.
			return new HashSet(info.customRoleIDs);
		}
	}

	/**
	 * 用户的公司角色id(Long): 与他的各岗位(部门, 职位)相符的公司角色
	 */
	public static Set getCompanyRoleIDs(long userID) throws Exception {
		UserInfoCache info = getInfo(userID);
		synchronized (info) {
			if (info.companyRoleIDs == null) {
				Set ids = new HashSet();
				Set jobs = FSConfig.getInstance().getControl().getUserDAO().getJobSet(userID);
				if (jobs != null) {
					for (Iterator it = jobs.iterator(); it.hasNext();) {
						Object job = it.next();
						// Jobs that are not RelationObject are skipped. Each job's department and
						// post look up the matching company roles, and ids from several jobs merge
						// into one set.
						if (!(job instanceof RelationObject)) {
							continue;
						}
						long departmentID = ((RelationObject) job).getValue(Department.class);
						long postID = ((RelationObject) job).getValue(Post.class);
						List roles = CompanyRoleControl.getInstance().getJRole(departmentID, postID);
						for (int i = 0; roles != null && i < roles.size(); i++) {
							ids.add(new Long(((CompanyRole) roles.get(i)).getId()));
						}
					}
				}
				info.companyRoleIDs = ids;
			}
			return new HashSet(info.companyRoleIDs);
		}
	}

	/**
	 * 关联对象或实体的id
	 */
	static long idOf(Object obj, Class cls) {
		if (obj instanceof RelationObject) {
			return ((RelationObject) obj).getValue(cls);
		} else if (obj instanceof DAOBean) {
			return ((DAOBean) obj).getId();
		} else if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		// -1 stands for an unrecognised object, which getCustomRoleIDs skips.
		return -1;
	}

	/**
	 * 用户在某模块(流程等)中有权限的对象id
	 */
	public static Set getAllPlatePrivileges(long userID, String plateName) {
		Set result = new HashSet();
		if (userID == UserControl.SUPER_MANAGER_ID) {
			// 系统管理员有模块中全部对象的权限
			FSPlate plate = PlateFactory.getPlateWithPlateName(plateName);
			// An unknown plate name gives an empty set.
			List all = plate == null ? null : plate.getAllPrivilegesID();
			if (all != null) {
				result.addAll(all);
			}
			return result;
		}
		// A failure part-way is logged, and whatever was gathered so far is returned instead of an
		// exception.
		try {
			Iterator it = getCustomRoleIDs(userID).iterator();
			while (it.hasNext()) {
				List list = CustomRoleCache.getAllPrivilegesWithPlateName(((Long) it.next()).longValue(), plateName);
				if (list != null) {
					result.addAll(list);
				}
			}
			it = getCompanyRoleIDs(userID).iterator();
			while (it.hasNext()) {
				List list = CompanyRoleCache.getAllPrivilegesWithPlateName(((Long) it.next()).longValue(), plateName);
				if (list != null) {
					result.addAll(list);
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 记下用户打开的节点, 最近的在前, 同一节点只记一次
	 */
	public static void addToHistory(long userID, IDText idText) {
		if (idText == null) {
			return;
		}
		UserInfoCache info = getInfo(userID);
		synchronized (info) {
			// Removing by id and then adding to the front moves a reopened node to the top, e.g.
			// [a, b, c] and opening b gives [b, a, c]. Trimming from the end keeps at most
			// MAX_HISTORY, so an eleventh distinct node drops the oldest.
			info.history.remove(idText);
			info.history.addFirst(idText);
			while (info.history.size() > MAX_HISTORY) {
				info.history.removeLast();
			}
		}
	}

	public static int getHistoryCount(long userID) {
		// Reads the map directly, so counting does not create a record.
		UserInfoCache info = (UserInfoCache) userMap.get(new Long(userID));
		if (info == null) {
			return 0;
		}
		synchronized (info) {
			return info.history.size();
		}
	}

	/**
	 * 用户的角色或岗位变了: 下次重新读出
	 */
	public static void refreshUser(long userID) {
		// Only the role sets are cleared; history survives, and an absent user is left absent.
		UserInfoCache info = (UserInfoCache) userMap.get(new Long(userID));
		if (info != null) {
			synchronized (info) {
				info.customRoleIDs = null;
				info.companyRoleIDs = null;
			}
		}
	}

	/**
	 * 公司角色删除后, 各用户的公司角色重新读出
	 */
	public static void refreshAfterDeleteCompanyRole(long roleID) {
		// roleID is not used; every user's company roles are reloaded on next use.
		clearCompanyRoles();
	}

	/**
	 * 公司角色的部门或职位变了, 各用户的公司角色重新读出
	 */
	public static void refreshAfterUpdateJRole(CompanyRole role) {
		clearCompanyRoles();
	}

	private static void clearCompanyRoles() {
		// Takes a snapshot of the records so each one is locked in turn without iterating the live
		// map.
		Object[] infos = userMap.values().toArray();
		for (int i = 0; i < infos.length; i++) {
			synchronized (infos[i]) {
				((UserInfoCache) infos[i]).companyRoleIDs = null;
			}
		}
	}

	/**
	 * 清掉全部用户的缓存(连同打开历史)
	 */
	public static void removeAllCache() {
		// Drops roles and history for every user.
		userMap.clear();
	}

	public static void removeCache(long userID) {
		// Removing a user also drops their history.
		userMap.remove(new Long(userID));
	}
}
