/*
 * Keeps a static map from custom role ID (a Long) to a RoleCacheInfo that holds the role's name
 * plus its entry, module and per-plate privileges. initCache fills the map from the custom role
 * DAO only when the map is empty, and it empties the map again if any load fails. reInitCache and
 * clearCache empty the map while holding the map's own monitor. cacheNew and removeCache take a
 * per-ID lock object from the IDLockCreator and release it in a finally block. The read methods
 * copy a role's sets into new lists while holding that RoleCacheInfo's monitor. Membership checks
 * and set replacement are handed to RoleCacheUtils along with this map.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleEntryPrivilege;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理自定义角色的缓存.
 */
public class CustomRoleCache {

	/**
	 * A Hashtable, so each single get, put or remove is synchronized on the table itself, the same
	 * monitor that initCache, reInitCache and clearCache hold.
	 */
	private static Map roleMap = new Hashtable(128);

	/**
	 * Hands out the per-ID lock objects used by cacheNew and removeCache; each getIDLock call is
	 * paired with a releaseIDLock call in a finally block.
	 */
	private static final IDLockCreator sroleIDLockCreator = new IDLockCreator();

	/**
	 * 是否在缓存中
	 * @param roleID ID
	 * @return 是, 返回true, 否则false
	 */
	public static boolean containCache(long roleID){
            // cache and cacheNew never store a negative ID, so the answer is false without a
            // lookup.
            if(roleID < 0){
                return false;
            }
			return roleMap.containsKey(new Long(roleID));
	}

	/**
	 * 初始化
	 * @throws Exception 所有异常
	 */
	public static void initCache() throws Exception {
		// Holding the table's monitor makes the emptiness check and the whole load one step; puts
		// and gets from other threads wait, because Hashtable locks on this same object.
		synchronized (roleMap) {
			// Any entry counts as already loaded, including one added by cacheNew, and in that
			// case no DAO query is made.
			if (roleMap.size() != 0) {
				return;
			}

			try {
				List roleList = FSConfig.getInstance().getControl().getCustomRoleDAO().findAll();
				// 将对象缓存起来.
				if (roleList == null) {
					// A null list leaves the map empty, so the next initCache call tries again.
					return;
				}
				for (int i = 0, size = roleList.size(); i < size; i++) {
					// Each role costs further DAO queries for its privileges, and an exception for
					// any one role stops the loop.
					cache((CustomRole) roleList.get(i));
				}
			} catch (Exception ex) {
				// Drops the roles already cached in this pass, so the map ends up either fully
				// loaded or empty.
				roleMap.clear();
				throw ex;
			}
		}
	}

	/**
	 * 缓存Role
	 * 
	 * @param role CustomRole
	 * @throws Exception 所有异常
	 */
	private static void cache(CustomRole role) throws Exception {
		// 不缓存null对象.
		if (role == null || role.getId() < 0) {
			// Null roles and negative IDs are never stored, which is what lets containCache and
			// getSRoleName reject negative IDs up front.
			return;
		}

		// 缓存对象.
		RoleCacheInfo info = createSRoleCacheInfo(role);
		roleMap.put(new Long(role.getId()), info);
	}

    /**
     * 新加角色会导致的缓存
     * @param role 角色
     * @throws Exception 异常
     */
    public static void cacheNew(CustomRole role) throws Exception {
        // Same guard as cache, so a negative ID is never put in the map.
        if (role == null || role.getId() < 0) {
            return;
        }

        // 锁住这个ROLE ID, 防止并发操作.
        Object roleLockObject = sroleIDLockCreator.getIDLock(role.getId());
        // The finally block runs releaseIDLock even on the early return for an ID that is already
        // cached.
        try {
            // The containsKey and put pair is not atomic by itself; the per-ID monitor keeps
            // cacheNew and removeCache for the same ID from interleaving.
            synchronized (roleLockObject) {
                // 缓存对象
                if (roleMap.containsKey(new Long(role.getId()))) {
                    // 已经存在, 不再缓存.
                    return;
                }

                // Unlike createSRoleCacheInfo, this makes no DAO query and fills in only the name;
                // privileges arrive later through the refresh methods.
                RoleCacheInfo info = new RoleCacheInfo();
                info.name = role.getRolename();
                roleMap.put(new Long(role.getId()), info);
            }
        } finally {
            // 去掉同步锁.
            sroleIDLockCreator.releaseIDLock();
        }
    }

	/**
	 * 查询角色的名字
	 * @param roleID 角色ID
	 * @return 角色名字
	 */
	public static String getSRoleName(long roleID) {
        // Negative IDs are never cached, so return null without a lookup.
        if(roleID < 0){
            return null;
        }
		RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleID));
		if (info != null) {
			// Reads under the same monitor that refreshCustomRoleName takes when it writes the
			// name.
			synchronized (info) {
				return info.name;
			}
		}

		return null;
	}

	/**
	 * 根据角色ID来创建角色的缓存
	 * 
	 * @param role CustomRole
	 * @return CustomRole缓存对象
	 * @throws Exception 所有异常
	 */
	private static RoleCacheInfo createSRoleCacheInfo(CustomRole role) throws Exception {
		// 获取对象.
		RoleCacheInfo info = new RoleCacheInfo();
		// Storing the name lets getSRoleName answer without the DAO.
		info.name = role.getRolename();

		// 加入EntryPrivilege对象
		Set entryPrivileges = FSConfig.getInstance().getControl().getCustomRoleDAO().getEntryPrivileges(role.getId());
		// A null set from the DAO leaves the entry privileges as the new info created them.
		if (entryPrivileges != null) {
			for (Iterator iterator = entryPrivileges.iterator(); iterator.hasNext();) {
				RoleEntryPrivilege rep = (RoleEntryPrivilege) iterator.next();
				// Each RoleEntryPrivilege is reduced to its entry type and entry ID through
				// EntryTypeAndID.getInstance.
				info.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(), rep.getEntryid()));
			}
		}

		// 加入模块权限对象.
		Set classPrivileges = FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(role.getId());
		if (classPrivileges != null) {
			for (Iterator iterator = classPrivileges.iterator(); iterator.hasNext();) {
				RelationObject relation = (RelationObject) iterator.next();
				// Each relation row contributes the Module value it carries.
				info.moduleSet.add(relation.getValue(Module.class));
			}
		}

		// 各个预留版块的权限也加入缓存
		info.addPrivileges4Plates(role.getId(), false);

		// 返回对象.
		return info;
	}

	/**
	 * 重新加载缓存
	 * @throws Exception 重新加载失败
	 */
	public static void reInitCache() throws Exception {
		// The monitor is held across both the clear and initCache, so no other thread can fill the
		// emptied map in between. initCache re-enters this same monitor, which Java allows.
		synchronized (roleMap) {
			roleMap.clear();
			initCache();
		}
	}

    /**
     * 清除所有缓存
     */
    public static void clearCache() {
        // Once emptied, the next initCache call reloads every role.
        synchronized (roleMap) {
            roleMap.clear();
        }
    }

	/**
	 * 删除Role
	 *
	 * @param roleID CustomRole的ID
	 */
	public static void removeCache(long roleID) {
		// Negative IDs were never stored, so there is nothing to remove.
		if (roleID < 0) {
			return;
		}

		// 锁住这个ROLE ID, 防止并发操作.
		Object roleLockObject = sroleIDLockCreator.getIDLock(roleID);
		// The finally block releases the per-ID lock even if remove throws.
		try {
			synchronized (roleLockObject) {
				// 缓存对象
				roleMap.remove(new Long(roleID));
			}
		} finally {
			// 去掉同步锁.
			sroleIDLockCreator.releaseIDLock();
		}
	}

	/**
	 * 返回该ROLE的所有权限.
	 * 
	 * @param roleID CustomRole的ID
	 * @param isEntry 是否是entry
	 * @return null或者列表EntryTypeAndID
	 */
	public static List getAllEntryPrivileges(long roleID, boolean isEntry) {
		// This lookup takes no per-ID lock; only the Hashtable's own synchronization applies.
		RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleID));
		if (info != null) {
			// Copying under the info's monitor only excludes code that locks the same object.
			synchronized (info) {
				List list = new ArrayList();
				for (Iterator it = info.entryPrivilegeSet.iterator(); it.hasNext();) {
					EntryTypeAndID entryTypeAndID = (EntryTypeAndID) it.next();
					// When isEntry is true, the list gets fresh EntryTypeAndID objects; when
					// false, it gets Strings built by appending the type and then the ID to a
					// StringBuffer.
					if(isEntry){
                        list.add(EntryTypeAndID.getInstance(entryTypeAndID.getType(), entryTypeAndID.getId()));
                    } else {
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

		// An uncached role gives null rather than an empty list, and callers have to tell the two
		// apart.
		return null;
	}
    
    /**
     * 返回该ROLE的所有模块权限.
     * @param roleID CustomRole的ID
     * @return 返回null或者列表Module
     */
    public static List getAllModulePrivileges(long roleID) {
        RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleID));
        if (info != null) {
            synchronized (info) {
                // The caller gets a new list, so changing it does not touch the cached moduleSet.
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
     * @param roleID CustomRole的ID
     * @param plateName 预留版块名称
     * @return List 返回null或者列表.
     */
    public static List getAllPrivilegesWithPlateName(long roleID, String plateName) {
        RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleID));
        if (info != null) {
            synchronized (info) {
                List list = new ArrayList();
                Set set = info.getPlatePrivilege(plateName);
                // A plate with no set gives null, just like an uncached role.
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
	 * 判断该CustomRole是否包含某一模块权限.
	 * 
	 * @param ssroleid 角色ID
	 * @param classID 模块ID
	 * @return 如果包含该功能的权限, 那么返回true.
	 */
	public static boolean containModulePrivilege(long ssroleid, long classID) {
		// The privilege checks pass this cache's map to RoleCacheUtils, which CompanyRoleCache
		// calls with its own map.
		return RoleCacheUtils.containModulePrivilege(roleMap, ssroleid, classID);
	}
	
    /**
     * 判断该CustomRole是否包含预留版块的权限.
     * @param ssroleid 角色ID
     * @param id 权限ID
     * @param plateName 预留版块名称
     * @return 如果包含普通权限, 那么返回true.
     */
	public static boolean containPlatePrivilege(long ssroleid, long id, String plateName) {
	    return RoleCacheUtils.containPlatePrivilege(roleMap, ssroleid, id, plateName);
	}
	
	/**
	 * 判断该CustomRole是否包含某一种权限.
	 * 
	 * @param sroleID 角色ID
	 * @param entryType 目录/报表
	 * @param entryID 目录/报表的ID
	 * @return 如果包含该功能的权限, 那么返回true.
     */
	public static boolean containEntryPrivilege(long sroleID, int entryType, long entryID) {
		return RoleCacheUtils.containEntryPrivilege(roleMap, sroleID, entryType, entryID);
	}

	/**************************************************************************************************** 
	 *    权限判断区, END
	 ****************************************************************************************************/
    /**************************************************************************************************** 
     *    更新权限区, START
     ****************************************************************************************************/
    /**
     * 更新角色名称
     * 
     * @param roleid 角色ID
     * @param newName 新名称
     */
    public static void refreshCustomRoleName(long roleid, String newName) {
        // A role that is not cached is ignored, so its name is not added here.
        RoleCacheInfo info = (RoleCacheInfo) roleMap.get(new Long(roleid));
        if (info != null) {
            synchronized (info) {
                info.name = newName;
            }
        }
    }

    /**
     * 刷新模块类型的权限
     * @param roleid 角色ID
     * @param set 模块权限集合
     */
    public static void refreshModulePrivileges(long roleid, Set set) {
        // Like the other refresh methods, this replaces privileges through RoleCacheUtils against
        // this cache's map.
        RoleCacheUtils.refreshModulePrivileges(roleMap, roleid, set);
    }

    /**
     * 刷新预留版块权限
     * 
     * @param roleid 角色ID
     * @param set 权限值
     * @param plateName 预留版块定义的名称
     */
    public static void refreshPrivilegesWithPlateName(long roleid, Set set, String plateName) {
        RoleCacheUtils.refreshPlatePrivileges(roleMap, roleid, set, plateName);
    }

    /**
     * 刷新entry权限
     * 
     * @param roleid 角色ID
     * @param set 权限集合
     */
    public static void refreshEntryPrivileges(long roleid, Set set) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleid, set);
    }

    /**
     * 这个方法只是更新指定ENTRY的权限而已. 
     * 
     * @param roleid 角色ID
     * @param entryType 类型
     * @param oldID 老的ID
     * @param newID 新的ID
     */
    public static void refreshEntryPrivileges(long roleid, int entryType, long oldID, long newID) {
        RoleCacheUtils.refreshEntryPrivileges(roleMap, roleid, entryType, oldID, newID);
    }
    /**************************************************************************************************** 
     *    更新权限区, END
     ****************************************************************************************************/
}
