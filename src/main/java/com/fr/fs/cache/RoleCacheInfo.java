/*
 * Holds one role's cached privileges: entry privilege keys, module IDs and, for each plate name, a
 * set of IDs read from relation objects. addPrivileges4Plates fills the per-plate map from the
 * company or custom role DAO, and the other methods read, add to or empty one plate's set. None of
 * these methods lock anything themselves; RoleCacheUtils locks on the instance before it touches
 * the sets.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoleCacheInfo {
	protected String name = null;
	/**
	 * Holds keys built by EntryTypeAndID.getInstance, which RoleCacheUtils fills and reads while
	 * holding a lock on this object.
	 */
	protected Set entryPrivilegeSet = new HashSet();
	
	protected Set moduleSet = new HashSet();
	
	
	/**
	 * A plate has no entry here until addPrivileges4Plates stores a set for it.
	 */
	private Map platePrivilegeMap = new HashMap();//<String plateName, Set>
	
	/**
	 * 加载该角色在各模块（BIS和定时调度除外）的权限
	 * @throws Exception 
	 */
	public void addPrivileges4Plates(long roleId, boolean isCompany) throws Exception {
		Iterator plateIt = PlateFactory.plateNameIterator();
		while(plateIt.hasNext()) {
			String plateName = (String) plateIt.next();
			// Plates equal to FSConstants.PLATE.BIS or FSConstants.PLATE.SCHEDULE are skipped and
			// never get a set here.
			if(ComparatorUtils.equals(plateName, FSConstants.PLATE.BIS) 
					|| ComparatorUtils.equals(plateName, FSConstants.PLATE.SCHEDULE)) {
				continue;
			}
			Set privileges = null;
			if(isCompany) {
				privileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(roleId, plateName);
			} else {
				privileges = FSConfig.getInstance().getControl().getCustomRoleDAO().getPrivilegesWithPlateName(roleId, plateName);
			}
			// When the DAO returns null, the map is left unchanged for this plate.
			if(privileges == null) {
				continue;
			}
			Iterator it = privileges.iterator();
			Set ids = new HashSet();
			while(it.hasNext()) {
				RelationObject ob = (RelationObject) it.next();
				// The plate's relation class decides which ID is read out of each relation object.
				ids.add(ob.getValue(PlateFactory.getRelationClassWithPlateName(plateName)));
			}
			// Replaces any set already stored for this plate.
			platePrivilegeMap.put(plateName, ids);
		}
	}
	/**
	 * 加入某个模版的权限
	 * @param privilege
	 */
	public void addPlatePrivileges(RelationObject privilege, String plateName) {
		// A set for plateName must already be in the map, placed there by addPrivileges4Plates.
		long id = privilege.getValue(PlateFactory.getRelationClassWithPlateName(plateName));
		Set set = (Set) platePrivilegeMap.get(plateName);
		set.add(id);
	}
	/**
	 * 获取某个模版的所有权限
	 * @param plateName
	 */
	public Set getPlatePrivilege(String plateName) {
		return (Set) platePrivilegeMap.get(plateName);
	}
	/**
	 * 是否包含某个plate的权限
	 */
	public boolean containPlatePrivilege(long id, String plateName) {
		Set set = (Set) platePrivilegeMap.get(plateName);
		if(set == null)
			return false;
		// A plate with no set counts as having no privilege, so the method returns false rather
		// than failing.
		return set.contains(new Long(id));
	}
	
	public void clearPlatePrivileges(String plateName) {
		Set set = (Set) platePrivilegeMap.get(plateName);
		// Empties the set in place, so the plate keeps its entry in the map.
		if(set != null)
			set.clear();
	}
}
