/*
 * Static helpers that read and rewrite a RoleCacheInfo taken from a map keyed by Long role ID.
 * Each check and each refresh locks on that RoleCacheInfo, so a check never sees a half-finished
 * refresh. The three contain checks return false for out-of-range IDs and throw when the role is
 * missing. The refresh methods return quietly in both of those cases. A refresh clears the target
 * set and then refills it from the DAO results it is given.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.RoleEntryPrivilege;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoleCacheUtils {
	/**
	 * Loaded by name during the first module refresh and reused on later ones.
	 */
	static Class moduleClass = null;
	/**
	 * 判断是否拥有相应的Module权限
	 * @param roleInfos Map
	 * @param roleID long
	 * @param moduleID long
	 * @return boolean
	 */
	protected static boolean containModulePrivilege(Map roleInfos, long roleID, long moduleID) {
		// Negative IDs return false before the map is read, so they never reach the missing-role
		// exception.
		if((roleID < 0) || (moduleID < 0)){
			return false;
		}
		RoleCacheInfo roleCache = (RoleCacheInfo)roleInfos.get(new Long(roleID));
		if(roleCache == null) {
			throw new RuntimeException("No role exist!");
		}
		synchronized (roleCache) {
			return roleCache.moduleSet.contains(new Long(moduleID));
		}
	}
	
	/**
	 * 判断是否拥有相应的创建对象的权限
	 * @param roleInfos Map
	 * @param roleID long
	 * @param entryType int
	 * @param entryID long
	 * @return boolean
	 */
	protected static boolean containEntryPrivilege(Map roleInfos, long roleID, int entryType, long entryID) {
		// An entry ID of -1 passes this check and is then looked up as a key, the same as any
		// other ID.
		if((roleID < 0) || (entryID < -1)) {
			// entryID == -1，表示所有的
			return false;
		}

		RoleCacheInfo roleCache = (RoleCacheInfo)roleInfos.get(new Long(roleID));
		if(roleCache == null)
			throw new RuntimeException("No role exist!");
		synchronized (roleCache) {
			// A match needs a stored key equal to the one built from this type and ID.
			return roleCache.entryPrivilegeSet.contains(EntryTypeAndID.getInstance(entryType, entryID));
		}
	}

	/**
	 * 判断是否拥有相应的其他模块对象的权限
	 * @param roleInfos Map
	 * @param roleID long
	 * @param entryID long
	 * @param plateName String
	 * @return boolean
	 */
	protected static boolean containPlatePrivilege(Map roleInfos, long roleID, long entryID, String plateName) {
		if((roleID < 0) || (entryID < -1))
			return false;// 避免非法输入

		RoleCacheInfo roleCache = (RoleCacheInfo)roleInfos.get(new Long(roleID));
		if(roleCache == null)
			throw new RuntimeException("Not role exist");
		// The result is read inside the lock and returned after the lock is released.
		boolean isContain = false;
		synchronized(roleCache) {
			isContain = roleCache.containPlatePrivilege(entryID, plateName);
		}
		return isContain;
	}	
	
	public static void refreshModulePrivileges(Map roleInfos, long roleID, Set moduleSet) {
		if(roleID < 0)
			return;
		
		RoleCacheInfo roleCache = (RoleCacheInfo)roleInfos.get(new Long(roleID));
		if(roleCache == null)
			return;

		synchronized (roleCache) {
			// The set is cleared even when moduleSet is null, so passing null leaves the role with
			// no modules.
			roleCache.moduleSet.clear();

			if(moduleSet != null) {
				Iterator iterator = moduleSet.iterator();
				Class relationClass;
				if(moduleClass == null) {
					moduleClass = loadClass("com.fr.fs.base.entity.Module");
					relationClass = moduleClass;
				} else {
					relationClass = moduleClass;
				}
				while(iterator.hasNext()){
					RelationObject relationObject = (RelationObject) iterator.next();
					// getValue with the module class reads the module ID from each relation
					// object.
					roleCache.moduleSet.add(relationObject.getValue(relationClass));
				}
			}
		}
	}
	
	public static void refreshEntryPrivileges(Map roleInfos, long roleID, Set entryPrivilegeSet) {
		if(roleID < 0)
			return;
		
		RoleCacheInfo roleCache = (RoleCacheInfo)roleInfos.get(new Long(roleID));
		if(roleCache == null)
			return;

		synchronized (roleCache) {
			// As with modules, passing null leaves the role with no entry privileges.
			roleCache.entryPrivilegeSet.clear();

			if(entryPrivilegeSet != null) {
				Iterator iterator = entryPrivilegeSet.iterator();
				while(iterator.hasNext()){
					RoleEntryPrivilege roleEntryPrivilege = (RoleEntryPrivilege) iterator.next();
					// Builds the same kind of type-and-ID key that containEntryPrivilege looks up.
					roleCache.entryPrivilegeSet.add(EntryTypeAndID.getInstance(roleEntryPrivilege.getType()
							, roleEntryPrivilege.getEntryid()));
				}
			}
		}
	}
	
	public static void refreshPlatePrivileges(Map roleInfos, long roleID, Set entryPrivilegeSet, String plateName) {
		// Here the role ID is checked with RoleCheckUtils.isNotNormalID, not with a sign test.
		if(RoleCheckUtils.isNotNormalID(roleID)){
			return;
		}
		
		RoleCacheInfo roleCache = (RoleCacheInfo)roleInfos.get(new Long(roleID));
		if(roleCache == null)
			return;

		synchronized (roleCache) {
			// Only this plate's set is emptied; the sets of other plates stay as they are.
			roleCache.clearPlatePrivileges(plateName);

			if(entryPrivilegeSet != null) {
				Iterator iterator = entryPrivilegeSet.iterator();
				while(iterator.hasNext()){
					RelationObject relationObject = (RelationObject) iterator.next();
					// Each ID is added into the set that was just emptied, so the plate must
					// already have a set.
					roleCache.addPlatePrivileges(relationObject, plateName);
				}
			}
		}
	}
	
	/**
	 * 更新所有和数据实例相关的变量
	 * @param entryType int
	 * @param oldEntryID long
	 * @param newEntryID long
	 */
	public static void refreshEntryPrivileges(Map roleInfos, long roleID, int entryType, long oldEntryID, long newEntryID) {
		// Used when an entry's ID changes, for example type 1 going from 7 to 9. The old key is
		// removed and the new key added under one lock. The new key is added even if the old one
		// was not present.
		if(roleID < 0)
			return;
		
		RoleCacheInfo userCache = (RoleCacheInfo)roleInfos.get(new Long(roleID));
		if(userCache == null)
			return;

		synchronized (userCache) {
			userCache.entryPrivilegeSet.remove(EntryTypeAndID.getInstance(entryType, oldEntryID));
			userCache.entryPrivilegeSet.add(EntryTypeAndID.getInstance(entryType, newEntryID));
		}
	}
	
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch (ClassNotFoundException e){
			// Wraps the checked ClassNotFoundException in an unchecked error and keeps it as the
			// cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
