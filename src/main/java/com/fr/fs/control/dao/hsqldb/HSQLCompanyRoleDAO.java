/*
 * Implements company-role persistence on HSQLRoleDAO. The base class receives its role class,
 * entry-privilege class, relation mappers for entry, module and plate privileges, and a cache
 * refresh through the protected hooks at the end of the class. Each method that reads or writes
 * storage creates its own session. Only deleteByID wraps its work in a transaction, with commit,
 * rollback and rethrow on failure, and closing of the session. The query methods return null, not
 * an empty list, for null arguments.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司角色的DAO对象
 */
public class HSQLCompanyRoleDAO extends HSQLRoleDAO implements CompanyRoleDAO {

	/**
	 * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
	 * obtain an instance.
	 */
	private static HSQLCompanyRoleDAO instance = null;

	/**
	 * 得到这个对象
	 * 
	 * @return 这个对象
	 */
	public static HSQLCompanyRoleDAO getInstance() {
		if (instance == null)
			instance = new HSQLCompanyRoleDAO();
		return instance;
	}

	/**
	 * 构造方法
	 */
	private HSQLCompanyRoleDAO() {

	}

	public void save(CompanyRole role) throws Exception {
		DAOSession session = super.createSession();
		session.save(role);
	}

	/**
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#delete(com.fr.fs.base.entity.CompanyRole)
	 */
	public boolean delete(CompanyRole r) throws Exception {
		if (r == null)
			return false;
		return this.deleteByID(r.getId());
	}

	/**
	 * 根据Id来删除
	 * 
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#deleteByID(long)
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0)
			return false;
		DAOSession session = null;
		boolean re = false;
		try {
			session = this.createSession();
			session.beginTransaction();
			// The result is the flag returned by deleteByPrimaryKey; if the call throws, the
			// rollback runs and the exception is rethrown, so the initial false is never returned.
			re = session.deleteByPrimaryKey(companyRoleClass, id);
			session.commit();
		} catch (Exception exc) {
			this.rollbackSession(session);
			throw exc;
		} finally {
			this.closeSession(session);
		}
		return re;
	}

	/**
	 * 更新相应CompanyRole的数据
	 * 
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#update(long, com.fr.fs.base.entity.Department, com.fr.fs.base.entity.Post)
	 */
	public boolean update(long id, Department department, Post post) throws Exception {
		// Any invalid argument ends the call before a session is created, for example an id of -1
		// or a null post.
		if ((id < 0) || (department == null) || (post == null))
			return false;
		// Only the two link fields are written, with the ids boxed as Long; department 3 and post
		// 7 become departmentId=3 and postId=7 on the role with this id.
		HashMap fieldMap = new HashMap();
		fieldMap.put("departmentId", new Long(department.getId()));
		fieldMap.put("postId", new Long(post.getId()));
		DAOSession session = this.createSession();
		return session.update(companyRoleClass, id, fieldMap);
	}

	/**
	 * 根据id来查找相应的角色
	 * 
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#findByID(long)
	 */
	public CompanyRole findByID(long id) throws Exception {
		return (CompanyRole) this.createSession().load(companyRoleClass, id);
	}

	/**
	 * 找到所有的角色
	 * 
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#findAll()
	 */
	public List findAll() throws Exception {
		return this.createSession().list(companyRoleClass);
	}

	/**
	 * 根据岗位找角色
	 * 
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#findByPost(com.fr.fs.base.entity.Post)
	 */
	public List findByPost(Post p) throws Exception {
		if (p == null)
			return null;
		DAOSession session = this.createSession();
		return session.listByFieldValue(companyRoleClass, "postId", p);
	}

	/**
	 * 根据部门找角色
	 * 
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#findByDepartMent(com.fr.fs.base.entity.Department)
	 */
	public List findByDepartMent(Department department) throws Exception {
		if (department == null)
			return null;
		DAOSession session = this.createSession();
		return session.listByFieldValue(companyRoleClass, "departmentId", department);
	}

	/**
	 * 根据岗位和部门找出一组角色
	 * 
	 * @see com.fr.fs.control.dao.CompanyRoleDAO#findByPostAndDepartment(java.lang.Long,
	 *      java.lang.Long[])
	 */
	public List findByPostAndDepartment(Long postID, Long[] departOrgIDs) throws Exception {
		if ((postID == null) || (departOrgIDs == null))
			return null;
		// The filter map holds one post id under postId and an array of department ids under
		// departmentId, for example postId 5 with departmentId {1, 2}.
		Map field_mvalue = new HashMap();
		field_mvalue.put("postId", postID);
		field_mvalue.put("departmentId", departOrgIDs);
		DAOSession session = this.createSession();
		return session.listByFieldValues4MVFilter(companyRoleClass, field_mvalue);
	}

	protected Class getRoleClass() {
		return companyRoleClass;
	}

	protected Class getRoleEntryPrivilegeClass() {
		return companyRoleEntryPrivilegeClass;
	}

	/**
	 * Entry privileges use a one-to-many mapper to the company-role entry-privilege class, linked
	 * through its roleid field; a new mapper is built on every call.
	 */
	protected RelationFCMapper getEntryRelation() {
		return new OToMRelationFCMapper("entryPrivileges", companyRoleEntryPrivilegeClass, "roleid");
	}

	/**
	 * Module privileges use a many-to-many mapper to Module, unlike the one-to-many entry relation
	 * above.
	 */
	protected RelationFCMapper getModuleRelation() {
		return new MToMRelationFCMapper("modulePrivileges", moduleClass);
	}

	/**
	 * The plate mapper for company roles comes from PlateFactory, keyed by the plate factory name.
	 */
	protected RelationFCMapper getRelationFCMapperWithPlateName(String plateFactoryName) {
		return PlateFactory.getRelationFCMapper4Company(plateFactoryName);
	}

	/**
	 * Passes the role id and the three values unchanged to the company-role cache's
	 * entry-privilege refresh.
	 */
	protected void cache4Sort(long id, int n1, long n2, long n3) {
		CompanyRoleCache.refreshEntryPrivileges(id, n1, n2, n3);
	}

	/**
	 * Entity classes passed to the session calls and relation mappers throughout this class.
	 */
	private static Class companyRoleClass = CompanyRole.class;
	private static Class companyRoleEntryPrivilegeClass = CompanyRoleEntryPrivilege.class;
	private static Class moduleClass = Module.class;
}
