/*
 * Implements custom-role persistence on HSQLRoleDAO and supplies the role class, entry-privilege
 * class, relation mappers and a cache refresh for sorting. Each role's users are managed through a
 * DAOHashSet bound to the role's user relation. getUserSet turns it into a plain Set. updateUsers
 * and the private addOrRemoveUsers load the role in a transaction, change the set and commit, and
 * on any failure they roll back and rethrow. With a negative id, deleteByID and updateRoleName
 * return false and the user methods return, all without touching storage.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 自定义角色访问类
 */
public class HSQLCustomRoleDAO extends HSQLRoleDAO implements CustomRoleDAO {
	private static HSQLCustomRoleDAO instance = null;

	/**
	 * One field name is shared by updateRoleName and findByRoleName, so renaming and lookup by
	 * name work on the same field.
	 */
	public final String FIELD_ROLENAME = "rolename";

	/**
	 * 得到这个对象
	 * 
	 * @return 这个对象
	 */
	public static HSQLCustomRoleDAO getInstance() {
		if (instance == null)
			instance = new HSQLCustomRoleDAO();
		return instance;
	}

	/**
	 * 隐藏的构造方法
	 */
	private HSQLCustomRoleDAO() {

	}

	/**
	 * @see com.fr.fs.control.dao.CustomRoleDAO#save(com.fr.fs.base.entity.CustomRole)
	 */
	public void save(CustomRole role) throws Exception {
		DAOSession session = this.createSession();
		session.save(role);

	}

	/**
	 * @see com.fr.fs.control.dao.CustomRoleDAO#delete(com.fr.fs.base.entity.CustomRole)
	 */
	public boolean delete(CustomRole role) throws Exception {
		if (role == null)
			return false;
		return this.deleteByID(role.getId());
	}

	/**
	 * 根据id来做删除
	 * 
	 * @see com.fr.fs.control.dao.CustomRoleDAO#deleteByID(long)
	 */
	public boolean deleteByID(long id) throws Exception {
		// 小于0返回false
		if (id < 0)
			return false;
		DAOSession session = null;
		// Needs no initial value: any exception in the try is rethrown, so the return is reached
		// only after the delete has set the flag.
		boolean flag;
		try {
			session = this.createSession();
			session.beginTransaction();
			flag = session.deleteByPrimaryKey(customRoleClass, id);
			session.commit();

		} catch (Exception exc) {
			this.rollbackSession(session);
			throw exc;
		} finally {
			this.closeSession(session);
		}
		return flag;
	}

	/**
	 * 根据id来查找这个对象
	 * 
	 * @see com.fr.fs.control.dao.CustomRoleDAO#findByID(long)
	 */
	public CustomRole findByID(long id) throws Exception {
		return (CustomRole) this.createSession().load(customRoleClass, id);
	}

	/**
	 * 更新rolename
	 * 
	 * @see com.fr.fs.control.dao.CustomRoleDAO#updateRoleName(long, java.lang.String)
	 */
	public boolean updateRoleName(long id, String roleName) throws Exception {
		if (id < 0)
			return false;
		HashMap fieldMap = new HashMap();
		fieldMap.put(FIELD_ROLENAME, roleName);
		DAOSession session = this.createSession();
		return session.update(customRoleClass, id, fieldMap);
	}

	/**
	 * 得到所有的角色
	 * 
	 * @see com.fr.fs.control.dao.CustomRoleDAO#findAll()
	 */
	public List findAll() throws Exception {
		DAOSession session = this.createSession();
		return session.list(customRoleClass);
	}

	/**
	 * 根据角色名找角色
	 * 
	 * @see com.fr.fs.control.dao.CustomRoleDAO#findByRoleName(java.lang.String)
	 */
	public CustomRole findByRoleName(String roleName) throws Exception {
		DAOSession session = this.createSession();
		List list = session.listByFieldValue(customRoleClass, FIELD_ROLENAME, roleName);
		// When several roles share a name, the first element of the list is returned, and an empty
		// list gives null. For example, two roles named "sales" give whichever one the session
		// lists first.
		if (list.size() > 0)
			return (CustomRole) list.get(0);
		else
			return null;
	}

	public Set getUserSet(long id, boolean noStatusCheck) throws Exception {
		if (id < 0) {
			return null;
		}
		// The set is bound to a fresh session, the user relation and the boxed role id. toSet then
		// copies it into a plain Set, with noStatusCheck passed through unchanged.
		DAOHashSet set = new DAOHashSet(this.createSession(), EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, customRoleClass, new Long(id));
		return set.toSet(noStatusCheck);
	}

	public void addUsers(long crid, Set jSet) throws Exception {
		this.addOrRemoveUsers(crid, jSet, true);
	}

	public void removeUsers(long crid, Set jSet) throws Exception {
		this.addOrRemoveUsers(crid, jSet, false);
	}

	/**
	 * 更改用户
	 * 
	 * @param id
	 * @param jSet
	 * @throws Exception
	 */
	public void updateUsers(long id, Set jSet) throws Exception {
		if (id < 0) {
			return;
		}
		DAOSession session = null;
		try {
			session = this.createSession();
			session.beginTransaction();
			// The role is loaded inside the transaction, so a missing role raises a
			// RuntimeException that the catch block rolls back and rethrows.
			CustomRole r = (CustomRole) session.load(customRoleClass, id);
			if (r == null) {
				throw new RuntimeException("The role don't exist!");
			}
			DAOHashSet set = new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, customRoleClass, new Long(id));
			// Clearing before adding makes the stored users exactly the elements of jSet. A null
			// jSet therefore leaves the role with no users, while addOrRemoveUsers treats null as
			// a no-op.
			set.clear(); // 先清空用户
			if (jSet != null) {
				for (Iterator iter = jSet.iterator(); iter.hasNext();) {
					set.add(iter.next());
				}
			}
			session.commit();
		} catch (Exception exc) {
			this.rollbackSession(session);
			throw exc;
		} finally {
			this.closeSession(session);
		}
	}

	/**
	 * 增加和移除用户
	 */
	private void addOrRemoveUsers(long crid, Set jSet, boolean addFlag) throws Exception {
		if (crid < 0) {
			return;
		}
		// A null set returns before any session is opened, so nothing is changed and no error is
		// raised.
		if (jSet == null)
			return;

		DAOSession session = null;
		try {
			session = this.createSession();
			session.beginTransaction();
			CustomRole r = (CustomRole) session.load(customRoleClass, crid);
			if (r == null) {
				throw new RuntimeException("The role don't exist!");
			}
			DAOHashSet set = new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, customRoleClass, new Long(crid));
			Iterator iter = jSet.iterator();
			// A single iterator over jSet serves both branches. Each element is added to or
			// removed from the same bound set inside one transaction, and any failure on an
			// element goes to rollbackSession.
			if (addFlag) {
				for (Iterator it = iter; it.hasNext();) {
					set.add(it.next());
				}
			} else {
				for (Iterator it = iter; it.hasNext();) {
					set.remove(it.next());
				}
			}
			session.commit();
		} catch (Exception exc) {
			this.rollbackSession(session);
			throw exc;
		} finally {
			this.closeSession(session);
		}
	}

	protected Class getRoleClass() {
		return customRoleClass;
	}

	protected Class getRoleEntryPrivilegeClass() {
		return customRoleEntryPrivilegeClass;
	}

	/**
	 * Unlike the company-role DAO, which builds a new mapper on every call, the custom-role entry
	 * and module relations are constants shared from EntityDAOConstants.
	 */
	protected RelationFCMapper getEntryRelation() {
		return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY;
	}

	protected RelationFCMapper getModuleRelation() {
		return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_MODULE;
	}

	/**
	 * The plate mapper for custom roles comes from PlateFactory, keyed by the plate factory name.
	 */
	protected RelationFCMapper getRelationFCMapperWithPlateName(String plateFactoryName) {
		return PlateFactory.getRelationFCMapper4Custom(plateFactoryName);
	}

	/**
	 * Passes the role id and the three values unchanged to the custom-role cache's entry-privilege
	 * refresh.
	 */
	protected void cache4Sort(long id, int n1, long n2, long n3) {
		CustomRoleCache.refreshEntryPrivileges(id, n1, n2, n3);
	}

	/**
	 * Entity classes passed to the session calls and relation helpers in this class.
	 */
	private static Class customRoleClass = CustomRole.class;
	private static Class customRoleEntryPrivilegeClass = CustomRoleEntryPrivilege.class;

}
