package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleEntryPrivilege;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理职务的缓存, 缓存里存放职务ID到该职务的权限的一个映射
 * 职务ID --> RoleCacheInfo,
 * RoleCacheInfo w/ entryPrivilegeSet, moduleSet
 */
public class CompanyRoleCache {
	/**
	 * Maps a role ID (Long) to its RoleCacheInfo. Hashtable synchronizes each call on the map
	 * itself. While a synchronized(roleMap) block below runs, other threads' get, put and
	 * containsKey calls on this map wait.
	 */
	private static Map roleMap = new Hashtable(128);

	private static final IDLockCreator jroleIDLockCreator = new IDLockCreator();
	
	/**
	 * 返回是否在缓存中
	 * 
	 * @param roleID 角色ID
	 * @return 如果在缓存中, 返回true
	 */
    public static boolean containCache(long roleID){
        return roleMap.containsKey(new Long(roleID));
    }

	/**
	 * 初始化
	 * 
	 * @throws Exception 异常
	 */
	public static void initCache() throws Exception {
		synchronized (roleMap) {
			// A non-empty map counts as already loaded, so this returns without reloading.
			// reinitCache clears the map first to force a reload.
			if (roleMap.size() != 0) {
				return;
			}

			// Any failure leaves the map empty, so the next initCache call retries the whole load
			// instead of treating a partial map as done.
			try {
				List roleList = FSConfig.getInstance().getControl().getCompanyRoleDAO().findAll();

				// 将对象缓存起来.
				if (roleList == null) {
					return;
				}

				for (int i = 0, size = roleList.size(); i < size; i++) {
					cache((CompanyRole) roleList.get(i));
				}
			} catch (Exception ex) {
				// 抛出的时候记得清空这个Map.
				roleMap.clear();
				throw ex;
			}
		}
	}

    /**
     * 重新大刷
     * @throws Exception 异常
     */
    public static void reinitCache() throws Exception {
        synchronized (roleMap) {
            // The clear must come first, or initCache's size check would return at once. The
            // monitor is re-entrant, so initCache's own synchronized block does not block here.
            roleMap.clear();
            initCache();
        }
    }

	/**
	 * 清空缓存
	 * 
	 * @throws Exception 异常
	 */
	public static void clearCache() throws Exception {
		synchronized (roleMap) {
			roleMap.clear();
		}
	}

	/**
	 * 缓存Role
	 * 
	 * @param role Role
	 * @throws Exception 异常
	 */
	private static void cache(CompanyRole role) throws Exception {
		// 不缓存null对象.
		if (role == null || role.getId() < 0) {
			// Roles with a negative ID are never stored, so lookups for negative IDs always miss.
			return;
		}

		// 缓存对象.
		RoleCacheInfo info = createCompanyRoleCacheInfo(role);
		roleMap.put(new Long(role.getId()), info);
	}
	
	/**
	 * 新加的时候调用的缓存
	 * 
	 * @param role Role
	 * @throws Exception 异常
	 */
	public static void cacheNew(CompanyRole role) throws Exception {
		if (role == null || role.getId() < 0) {
			return;
		}

		// 锁住这个ROLE ID, 防止并发操作.
		Object roleLockObject = jroleIDLockCreator.getIDLock(role.getId());
		// releaseIDLock sits in finally so it runs after each getIDLock, including on the early
		// return and on exceptions.
		try {
			synchronized (roleLockObject) {
				// 缓存对象
				if (roleMap.containsKey(new Long(role.getId()))) {
					// 已经存在, 不再缓存.
					return;
				}

				// A new role starts with empty privilege sets and nothing is read from the DAO. An
				// existing entry is kept as it is, not replaced.
				RoleCacheInfo info = new RoleCacheInfo();
				roleMap.put(new Long(role.getId()), info);
			}
		} finally {
			// 去掉同步锁.
			jroleIDLockCreator.releaseIDLock();
		}
	}

	/**
	 * 生成Role对应的RoleCacheInfo对象
	 * 
	 * @param role Role对象
	 * @return RoleCacheInfo
	 */
	private static RoleCacheInfo createCompanyRoleCacheInfo(CompanyRole role) throws Exception {
		// 获取对象.
		RoleCacheInfo info = new RoleCacheInfo();

		// 加入EntryPrivilege对象
		Set entryPrivileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(role.getId());
		if (entryPrivileges != null) {
			for (Iterator iterator = entryPrivileges.iterator(); iterator.hasNext();) {
				RoleEntryPrivilege rep = (RoleEntryPrivilege) iterator.next();
				// Each privilege is stored as the type plus entry id. A null set from the DAO
				// leaves the set empty.
				info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(), rep.getEntryid()));
			}
		}

		// 加入模块权限对象.
		Set classPrivileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(role.getId());
		if (classPrivileges != null) {
			for (Iterator iterator = classPrivileges.iterator(); iterator.hasNext();) {
				RelationObject relation = (RelationObject) iterator.next();
				info.moduleSet.add(relation.getValue(Module.class));
			}
		}

		// 各个预留版块的权限也加入缓存
		info.addPrivileges4Plates(role.getId(), true);

		// 返回对象.
		return info;
	}

	/**
	 * 删除Role
	 *
	 * @param roleID 角色ID
	 */
	public static void removeCache(long roleID) {
		if (roleID < 0) {
			return;
		}

		// 锁住这个ROLE ID, 防止并发操作.
		Object roleLockObject = jroleIDLockCreator.getIDLock(roleID);
		try {
			synchronized (roleLockObject) {
				// 缓存对象
				roleMap.remove(new Long(roleID));
			}
		} finally {
			// 去掉同步锁.
			jroleIDLockCreator.releaseIDLock();
		}
	}

	/**
	 * 返回该ROLE的所有权限.
	 * 
	 * @param roleID 角色ID
	 * @param toEntry 是否是List<EntryTypeAndID>, 还是List<entryType+entryID>
	 * @return null或者权限列表.
	 */
	public static List getAllEntryPrivileges(long roleID, boolean toEntry) {
		// Returns null only when the role is not cached. A cached role with no privileges gives an
		// empty list. The list is a new copy built while holding info's monitor.
		RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleID));
		
		if (info != null) {
			synchronized (info) {
				List list = new ArrayList();
				for (Iterator it = info.entryPrivilegeSet.iterator(); it.hasNext();) {
					EntryTypeAndID entryTypeAndID = (EntryTypeAndID) it.next();
					if (toEntry) {
						list.add(EntryTypeAndID.getInstance(entryTypeAndID.getType(), entryTypeAndID.getId()));
					} else {
						// With toEntry false, type and id are joined with nothing between them, so
						// type 1 and id 23 give "123".
						StringBuffer result = new StringBuffer();
						result.append(entryTypeAndID.getType());
						result.append("");
						result.append(entryTypeAndID.getId());
						list.add(result.toString());
					}
				}
				
				return list;
			}
		}

		return null;
	}
	
	/**
	 * 返回该ROLE的所有模块权限.
	 * 
	 * @param roleID 角色ID
	 * 
	 * @return null或者列表.
	 */
	public static List getAllModulePrivileges(long roleID) {
		RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleID));
		if (info != null) {
			synchronized (info) {
				List list = new ArrayList();
				for (Iterator it = info.moduleSet.iterator(); it.hasNext();) {
					Object module = it.next();
					list.add(module);
				}
				
				return list;
			}
		}

		return null;
	}
	
	/**
	 * 返回预留版块的所有权限.
	 *     
     * @param roleID 角色ID
	 * @param plateName 版块名
	 * @return List 返回null或者列表.
	 */
	public static List getAllPrivilegesWithPlateName(long roleID, String plateName) {
		RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleID));
		if (info != null) {
			synchronized (info) {
				List list = new ArrayList();
				Set set = info.getPlatePrivilege(plateName);
				// Null here means no set is held for this plate name. Callers get the same null as
				// for an uncached role.
				if (set == null) {
					return null;
				}
				
				for (Iterator it = set.iterator(); it.hasNext();) {
					Object obj = it.next();
					list.add(obj);
				}
				
				return list;
			}
		}

		return null;
	}
	
	/**************************************************************************************************** 
	 *    权限判断区, START
	 ****************************************************************************************************/
	
	/**
	 * 判断该角色是否包含某一模块权限.
	 * 
	 * @param roleID 角色ID
	 * @param moduleID 模块ID
	 * @return 如果包含该功能的权限, 那么返回true.
	 */
	public static boolean containModulePrivilege(long roleID, long moduleID) {
		return RoleCacheUtils.containModulePrivilege(roleMap, roleID, moduleID);
	}
	
	/**
	 * 判断该角色是否包含某一种权限.
	 * 
	 * @param roleID 角色ID
	 * @param entryType 目录/报表
	 * @param entryID 目录/报表的ID
	 * @return 如果包含该功能的权限, 那么返回true.
     */
	public static boolean containEntryPrivilege(long roleID, int entryType, long entryID) {
		return RoleCacheUtils.containEntryPrivilege(roleMap, roleID, entryType, entryID);
	}
	
	/**
	 * 判断该角色是否包含预留版块的权限
	 * 
     * @param roleID 角色ID
     * @param id 权限ID
     * @param plateName 版块名
     * @return 如果包含普通权限, 那么返回true.
     */
	public static boolean containPlatePrivilege(long roleID, long id, String plateName) {
		return RoleCacheUtils.containPlatePrivilege(roleMap, roleID, id, plateName);
	}
	
	/**************************************************************************************************** 
	 *    权限判断区, END
	 ****************************************************************************************************/
	
	/**************************************************************************************************** 
	 *    更新权限区, START
	 ****************************************************************************************************/
	
	/**
	 * 刷新功能权限
	 * 
	 * @param roleid 职务ID
	 * @param moduleSet set
	 */
	public static void refreshModulePrivileges(long roleid, Set moduleSet) {
		// 刷新
		RoleCacheUtils.refreshModulePrivileges(roleMap, roleid, moduleSet);
	}

	/**
	 * 更新预留版块权限
	 * 
	 * @param roleid roleID
	 * @param set set
	 * @param plateName 版块名
	 */
	public static void refreshPrivilegesWithPlateName(long roleid, Set set, String plateName) {
		RoleCacheUtils.refreshPlatePrivileges(roleMap, roleid, set, plateName);
	}
	
	/**
     * 更新entry权限
	 * 
	 * @param roleid roleID
	 * @param entries 权限
     */
	public static void refreshEntryPrivileges(long roleid, Set entries) {
		RoleCacheUtils.refreshEntryPrivileges(roleMap, roleid, entries);
	}
	
	/**
     * 这个方法只是更新指定ENTRY的权限而已. oldID 传进来一个ID 和type不变的情况.
     * 
	 * @param roleid role id
	 * @param entryType 类型
	 * @param oldID 旧ID
	 * @param newID 新ID
     */
	public static void refreshEntryPrivileges(long roleid, int entryType, long oldID, long newID) {
		RoleCacheUtils.refreshEntryPrivileges(roleMap, roleid, entryType, oldID, newID);
	}
    
    /**************************************************************************************************** 
     *    更新权限区, END
     ****************************************************************************************************/
}
