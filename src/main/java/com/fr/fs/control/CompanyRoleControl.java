/*
 * Manages company roles. It finds and keeps the two sentinel department and post IDs, queries
 * roles by department and post, creates and deletes roles, and updates their privileges. Writes go
 * to the company role DAO, mostly inside a per-role-ID lock from IDLockCreator that is released in
 * a finally block. After a write, CompanyRoleCache or UserCache is refreshed from a fresh DAO
 * read, and if that refresh throws, the whole cache is rebuilt or cleared. There are three kinds
 * of privilege (module, entry and per-plate), and each has its own DAO update and cache refresh.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.UserCache;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CompanyRoleControl {
	/**
	 * Created lazily by getInstance.
	 */
	private static CompanyRoleControl instance;
	/**
	 * 进行JRole操作的锁生成器
	 */
	private final IDLockCreator jroleDaoIDLockCreator = new IDLockCreator();
	
	/**
	 * Values below -1 mean the ID has not been found yet. -1 means no more lookups will be tried.
	 * Zero or above is the found ID. Starting from -5, failed lookups step the value
	 * -5→-4→-3→-2→-1, which allows four attempts in total.
	 */
	private long DEPARTMENT_ALL = -5L;// 没有检查权限用的部门
	private long POST_ALL = -5L;// 没有检查权限用的职位
	
	public static CompanyRoleControl getInstance(){
		if(instance == null){
			instance = new CompanyRoleControl();
		}
		return instance;
	}
	
	public long getDepartmentAllID() {
		if(DEPARTMENT_ALL == -1L)
			throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
		// Once the ID is found, later calls return it without taking the lock.
		if(DEPARTMENT_ALL >= 0)
			return DEPARTMENT_ALL;
		// Locks on the shared name constant, so threads resolving this ID take turns on one
		// object.
		synchronized(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME) {
			// Checked again inside the lock, because another thread may have found the ID, or used
			// up an attempt, while this thread was waiting.
			if(DEPARTMENT_ALL < -1L) {
				try{
					Department department = FSConfig.getInstance().getControl().getDepartmentDAO().findByDepartmentName(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
					long departmentID = -1L;
					if(department != null)
						departmentID = department.getId();
					// A missing record and a negative ID are both treated as not found.
					if(departmentID < 0) {
						FRContext.getLogger().error("Can not find no-check-department!");
					} else {
						DEPARTMENT_ALL = departmentID;
					}
				}catch (Exception e) {
					// A DAO exception is logged and counts as a failed attempt; the exception
					// itself is not rethrown.
					FRContext.getLogger().error(e.getMessage(), e);
				}
				if(DEPARTMENT_ALL < 0L) {
					DEPARTMENT_ALL ++;// 重试次数有限，到-1后不再查找
					throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
				}				
			}
			return DEPARTMENT_ALL;
		}
	}
	
	/**
	 * Works the same way as getDepartmentAllID, using POST_ALL and the post DAO.
	 */
	public long getPostAllID() {
		if(POST_ALL == -1L)
			throw new RuntimeException("[POST_ALL] inited failed!");
		if(POST_ALL >= 0)
			return POST_ALL;
		synchronized(FSConstants.COMPANYROLE.POST_ALL_NAME) {
			if(POST_ALL < -1L) {
				try {
					Post post = FSConfig.getInstance().getControl().getPostDAO().findByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME);
					long postID = -1L;
					if(post != null)
						postID = post.getId();
					if(postID < 0) {
						FRContext.getLogger().error("Can not find no-check-post!");
					} else {
						POST_ALL = postID;
					}
				}catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				if(POST_ALL < 0L) {
					POST_ALL ++;// 重试次数有限，到-1后不再查找
					throw new RuntimeException("[POST_ALL] inited failed!");
				}				
			}
			return POST_ALL;
		}
	}

	public List getAllCompanyRole() throws Exception {
		return FSConfig.getInstance().getControl().getCompanyRoleDAO().findAll();
	}

	public JSONArray getAllCompanyRoleInfo() throws Exception {
		JSONArray jsonArray = new JSONArray();
		List list = getAllCompanyRole();
		if(list != null) {
			int size = list.size();
			for(int i = 0; i < size; i++) {
				CompanyRole role = (CompanyRole)list.get(i);
				JSONObject jsonObject = role.createJSONConfig();
				// Department display names are joined with commas.
				String departmentNames = DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ",");
				String postName = PostControl.getInstance().getPostName(role.getPostId());
				// A role is left out of the array when either its department names or its post
				// name come back null.
				if((departmentNames != null) && (postName != null)){
					jsonObject.put("departmentname", departmentNames);
					jsonObject.put("postname", postName);
					jsonArray.put(jsonObject);
				}
			}
		}
		return jsonArray;
	}
	
	/**
	 * 取得符合部门和职位的公司角色列表
	 * @param departmentID long
	 * @param postID long
	 * @return List
	 */
	public List getJRole(long departmentID, long postID) throws Exception {
		// Returns null, not an empty list, for a negative ID or either sentinel ID. The sentinel
		// getters may throw here.
		if(postID < 0 || postID == getPostAllID() || departmentID < 0 || departmentID == getDepartmentAllID())
			return null;
		List allRoles = new ArrayList();		
		Long departmentIDPath[] = DepartmentControl.getInstance().getDepartmentIDPath(departmentID);
		
		Long []newIDPath;
		
		if(departmentIDPath == null)
			newIDPath = new Long[1];
		else {
			newIDPath = new Long[departmentIDPath.length + 1];
			for(int i = 0; i < departmentIDPath.length; i++)
				newIDPath[i] = departmentIDPath[i];
		}
		// The sentinel department ID goes last, so roles set for all departments also match. For
		// example, path [1, 4] becomes [1, 4, S]; a null path gives just [S].
		newIDPath[newIDPath.length - 1] = new Long(getDepartmentAllID());
		
		List existRoles = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(postID), newIDPath);
		if(existRoles != null)
			allRoles.addAll(existRoles);
		// A second query with the sentinel post ID adds roles set for all posts. The two result
		// lists are joined without removing duplicates.
		existRoles = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(getPostAllID()), newIDPath);
		if(existRoles != null)
			allRoles.addAll(existRoles);
		return allRoles;
	}
	
	/**
	 * 取得roleID对应的公司角色
	 * @param roleID long
	 * @return CompanyRole
	 */
	public CompanyRole getJRole(long roleID) throws Exception {
		if(roleID < 0)
			return null;

		return FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(roleID);
	}
	
	public long addCompanyRole4WithPlateName(CompanyRole role, Set ids, String plateName) throws Exception {
		// A role with an ID above zero is reused. Otherwise the role is inserted first, and -1 is
		// returned if the insert fails.
		if((role.getId() <= 0L) && !addCompanyRole(role)){
			return -1L;
		}
		
		if(ids != null){
			// The IDs are copied into a list of Long. The remove list is null, so this call only
			// adds.
			List privileges = Arrays.asList(ids.toArray(new Long[ids.size()]));
			FSConfig.getInstance().getControl().getCompanyRoleDAO().updatePlatePrivileges(role.getId(), privileges, null, plateName);
			try{
				// The cache is reloaded from the DAO rather than from ids, so it matches what was
				// stored.
				CompanyRoleCache.refreshPrivilegesWithPlateName(role.getId()
						, FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(role.getId(), plateName), plateName);
			}catch(Exception e){
				e.printStackTrace();
				CompanyRoleCache.reinitCache();
			}
		}
		
		return role.getId();
	}
	
	public long addCompanyRole(CompanyRole role, Set moduleIdSet, Set entryIdSet) throws Exception {
		// Forces the insert path, so any ID the caller set is discarded.
		role.setId(-1L);
		if(addCompanyRole(role)){
			if(moduleIdSet != null){
				List privileges = Arrays.asList(moduleIdSet.toArray(new Long[moduleIdSet.size()]));
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(role.getId(), privileges, null);
				try{
					CompanyRoleCache.refreshModulePrivileges(role.getId()
							, FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(role.getId()));
				}catch(Exception e){
					e.printStackTrace();
					CompanyRoleCache.reinitCache();
				}
			}
			
			if(entryIdSet != null){
				// Every element must be an EntryTypeAndID; otherwise toArray throws
				// ArrayStoreException.
				List privileges = Arrays.asList(entryIdSet.toArray(new EntryTypeAndID[entryIdSet.size()]));
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(role.getId(), privileges, null);
				try{
					CompanyRoleCache.refreshEntryPrivileges(role.getId()
							, FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(role.getId()));
				}catch(Exception e){
					e.printStackTrace();
					CompanyRoleCache.reinitCache();
				}
			}
			
			return role.getId();
		}else{
			return -1L;
		}
	}
	
	/**
	 * 新增公司角色
	 * @param role CompanyRole
	 * @return boolean 是否成功
	 */
	public boolean addCompanyRole(CompanyRole role) throws Exception {
		if(role == null){
			return false;
		}
		
		// Reset to -1 so that a non-negative ID after save means the DAO assigned one.
		role.setId(-1L);

		FSConfig.getInstance().getControl().getCompanyRoleDAO().save(role);

		if(role.getId() >= 0){//插入成功
			try{
				// If caching the role or refreshing UserCache fails, only the role cache is
				// rebuilt, and the method still returns true because the save succeeded.
				CompanyRoleCache.cacheNew(role);
				UserCache.refreshAfterUpdateJRole(role);
			}catch(Exception e){
				e.printStackTrace();
				CompanyRoleCache.reinitCache();
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 删除公司角色
	 * @param roleID long
	 * @return boolean
	 */
	public boolean deleteCompanyRole(long roleID) throws Exception {
		if(roleID < 0){
			return false;
		}
		// The lock is per role ID and is released in finally even when the DAO throws.
		Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
		boolean isDeleteSucc = false;
		try{
			synchronized (lock) {
				isDeleteSucc = FSConfig.getInstance().getControl().getCompanyRoleDAO().deleteByID(roleID);
			}
		}finally{
			jroleDaoIDLockCreator.releaseIDLock();
		}
		
		if(isDeleteSucc){
			try{
				// UserCache is refreshed only after a successful delete. If that refresh fails,
				// all user cache entries are dropped.
				UserCache.refreshAfterDeleteCompanyRole(roleID);		
			}catch(Exception e){
				e.printStackTrace();
				UserCache.removeAllCache();
			}
		}
		return isDeleteSucc;
	}
	
	/*
	 * 更新部门和职位
	 */
	public boolean updateDepartmentAndPost(long roleID, long departmentID, long postID) throws Exception {
		if(roleID < 0){
			return false;
		}
		Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
		CompanyRole role = null;
		boolean isUpdateSuccess = false;
		try{
			synchronized (lock) {
				// The Department and Post objects carry only their IDs.
				isUpdateSuccess = FSConfig.getInstance().getControl().getCompanyRoleDAO().update(roleID, new Department(departmentID), new Post(postID));
				/**
				 * 更新成功后在锁内重新取一次该角色的数据
				 */
				if(isUpdateSuccess){
					role = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(roleID);
				}
			}
		}finally{
			jroleDaoIDLockCreator.releaseIDLock();
		}
		
		if(isUpdateSuccess){
			try{
				// Uses the role as re-read inside the lock, so the cache sees the data just
				// written.
				UserCache.refreshAfterUpdateJRole(role);		
			}catch(Exception e){
				e.printStackTrace();
				UserCache.removeAllCache();
			}
		}
		return isUpdateSuccess;
	}
	
	/**
	 * 获取角色所有的数据实例权限
	 * @param roleID long
	 * @return List
	 */
	public List getAllEntryPrivileges(long roleID){
		// Read from CompanyRoleCache, not from the DAO.
		return CompanyRoleCache.getAllEntryPrivileges(roleID, false);
	}

	
	/**
	 * 查找某角色的模块权限
	 * @param roleID long
	 * @return List
	 */
	public List getAllModulePrivileges(long roleID) {
		return CompanyRoleCache.getAllModulePrivileges(roleID);
	}
	/**
	 * 更新角色的模块权限
	 * @param roleID long
	 * @param moduleSet2Add Set
	 * @param moduleSet2Remove Set
	 * @throws Exception
	 */
	public void updateModulePrivileges(long roleID, Set moduleSet2Add, Set moduleSet2Remove) throws Exception {
		if(roleID < 0){
			return;
		}
		Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
		try{
			synchronized (lock) {
				// Null sets become empty lists, so the DAO always receives two lists.
				List add = new ArrayList();
				if(moduleSet2Add != null)
					add.addAll(moduleSet2Add);
				
				List remove = new ArrayList();
				if(moduleSet2Remove != null)
					remove.addAll(moduleSet2Remove);
				
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(roleID, add, remove);
			}
		}finally{
			jroleDaoIDLockCreator.releaseIDLock();
		}

		try{
			// Done after the lock is released, using a fresh DAO read. If it fails, the whole role
			// cache is rebuilt.
			CompanyRoleCache.refreshModulePrivileges(roleID
					, FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(roleID));
		}catch(Exception e){
			e.printStackTrace();
			CompanyRoleCache.reinitCache();
		}
	}

	public void updatePrivilegesWithPlateName(long roleID, Set entrySet2Add, Set entrySet2Remove, String plateName)
			throws Exception {
		// The role ID is checked with RoleCheckUtils.isNotNormalID, the same test that
		// RoleCacheUtils.refreshPlatePrivileges uses.
		if(RoleCheckUtils.isNotNormalID(roleID)){
			return;
		}
		Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
		try{
			synchronized (lock) {
				List add = new ArrayList();
				if(entrySet2Add != null)
					add.addAll(entrySet2Add);
				
				List remove = new ArrayList();
				if(entrySet2Remove != null)
					remove.addAll(entrySet2Remove);
				
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updatePlatePrivileges(roleID, add, remove, plateName);
			}
		}finally{
			jroleDaoIDLockCreator.releaseIDLock();
		}

		try{
			CompanyRoleCache.refreshPrivilegesWithPlateName(roleID
					, FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(roleID, plateName), plateName);
		}catch(Exception e){
			e.printStackTrace();
			CompanyRoleCache.reinitCache();
		}
	}
	/**
	 *更新角色的数据实例权限
	 * @param roleID long
	 * @param entrySet2Add Set
	 * @param entrySet2Remove Set
	 * @throws Exception
	 */
	public void updateEntryPrivileges(long roleID, Set entrySet2Add, Set entrySet2Remove)
			throws Exception {
		if(roleID < 0){
			return;
		}
		Object lock = jroleDaoIDLockCreator.getIDLock(roleID);
		try{
			synchronized (lock) {
				List add = new ArrayList();
				if(entrySet2Add != null)
					add.addAll(entrySet2Add);
				
				List remove = new ArrayList();
				if(entrySet2Remove != null)
					remove.addAll(entrySet2Remove);
				
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(roleID, add, remove);
			}
		}finally{
			jroleDaoIDLockCreator.releaseIDLock();
		}

		try{
			CompanyRoleCache.refreshEntryPrivileges(roleID
					, FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(roleID));
		}catch(Exception e){
			// Here a refresh failure only triggers the rebuild; no stack trace is printed.
			CompanyRoleCache.reinitCache();
		}
	}
	
	
	public Set getUsersID(long jroleID) throws Exception {
		CompanyRole role = getJRole(jroleID);
		// Users are looked up by the role's department ID and post ID.
		return UserControl.getInstance().getDepartPostUsers(role.getDepartmentId(), role.getPostId());
	}

}
