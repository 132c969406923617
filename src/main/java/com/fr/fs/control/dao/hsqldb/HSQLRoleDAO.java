/*
 * Abstract base for role DAOs that read and change a role's entry, module and plate privileges
 * through DAOHashSet relation sets opened on a DAOSession. Subclasses supply the relation mappers,
 * the role class and the privilege class, and every query and update here runs through them. Each
 * update method opens a session, begins a transaction and loads the role to prove it exists. It
 * then applies grants before revokes and commits. sortByEntryID works on the caller's session
 * instead: it rotates entry ids among privileges of one type and reports each saved move to
 * cache4Sort.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.PlateFactory;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.fs.dao.FSDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 抽象的HSQLRole DAO.
 */
public abstract class HSQLRoleDAO extends FSDAO implements RoleDAO {

	/**
	 * 得到指定的Role角色的资源权限集合
	 */
	@Override
    public Set getEntryPrivileges(long roleId) throws Exception {
		return getPrivileges(roleId, getEntryRelation());
	}

	/**
	 * 得到指定的Role角色的子模块权限集合
	 */
	@Override
    public Set getModulePrivileges(long roleId) throws Exception {
		return getPrivileges(roleId, getModuleRelation());
	}

	/**
	 * Works like the entry and module reads, but the relation comes from the subclass's mapping
	 * for the named plate.
	 */
	public Set getPrivilegesWithPlateName(long roleId, String plateName) throws Exception {
		return getPrivileges(roleId, getRelationFCMapperWithPlateName(plateName));
	}

	/**
	 * 得到资源关系映射
	 */
	protected abstract RelationFCMapper getEntryRelation();

	/**
	 * 得到模块关系映射
	 */
	protected abstract RelationFCMapper getModuleRelation();

	protected abstract RelationFCMapper getRelationFCMapperWithPlateName(String plateName);

	/**
	 * 该角色的Class类型
	 */
	protected abstract Class getRoleClass();

	/**
	 * Instances are made with newInstance, so this class needs an accessible no-argument
	 * constructor. Its fields must be named roleId, type and entryid, the keys used by
	 * deleteByFields and findByEntryTypeAndID.
	 */
	protected abstract Class getRoleEntryPrivilegeClass();

	/**
	 * 得到指定的Role角色的权限集合
	 * 
	 * @param roleId
	 */
	private Set getPrivileges(long roleId, RelationFCMapper fcMapper) throws Exception {
		// A negative id yields null rather than an empty set, so callers must check for null.
		if (roleId < 0) {
			return null;
		}
		DAOSession session = createSession();
		try {
			DAOHashSet daoSet = new DAOHashSet(session, fcMapper, this.getRoleClass(), new Long(roleId));
			// toSet runs inside the try, before the finally closes the session.
			return daoSet.toSet();
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 更新Role角色的权限
	 */
	@Override
    public void updateEntryPrivileges(long roleId, List grantList, List revokeList) throws Exception {
		// A negative role id is ignored without any error.
		if (roleId < 0) {
			return;
		}

		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();
			// roleId不存在时抛出异常
			if (session.load(getRoleClass(), roleId) == null) {
				throw new DAOException("The Role is not existed!");
			}

			DAOHashSet daoSet = new DAOHashSet(session, getEntryRelation(),
					getRoleClass(), new Long(roleId));

			// Grants run before revokes, so an entry named in both lists ends up deleted within
			// the same transaction.
			if (grantList != null) {
				for (int i = 0, size = grantList.size(); i < size; i++) {
					EntryTypeAndID ett = (EntryTypeAndID) grantList.get(i);
					RoleEntryPrivilege rep = (RoleEntryPrivilege) getRoleEntryPrivilegeClass().newInstance();
					rep.setRoleId(roleId);
					rep.setType(ett.getType());
					rep.setEntryid(ett.getId());
					try {
						// A grant that already exists leaves the row as it is, and the loop goes
						// on with the next entry.
						daoSet.add(rep);
					} catch (UniqueViolationException ex) {
						// 重复
					}
				}
			}
			if (revokeList != null) {
				for (int i = 0, size = revokeList.size(); i < size; i++) {
					EntryTypeAndID ett = (EntryTypeAndID) revokeList.get(i);
					Map map = new HashMap(4);
					map.put("roleId", new Long(roleId));
					map.put("type", new Integer(ett.getType()));
					map.put("entryid", new Long(ett.getId()));
					// Revokes delete rows by matching roleId, type and entryid directly, rather
					// than removing them through daoSet.
					session.deleteByFields(getRoleEntryPrivilegeClass(), map);
				}
			}

			// The commit comes only after every grant and revoke, so any exception rolls the whole
			// batch back and is rethrown.
			session.commit();
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	public void updateModulePrivileges(long roleId, List grantList,
			List revokeList) throws Exception {
		updateModulePrivileges(roleId, getModuleRelation(), grantList,
				revokeList);
	}

	@Override
    public void updatePlatePrivileges(long roleID, List grantList,List revokeList,String plateName) throws Exception{
		updatePrivilegesWithPlateName(roleID, getRelationFCMapperWithPlateName(plateName), grantList, revokeList, plateName);
	}

	@SuppressWarnings("unchecked")
	private void updateModulePrivileges(long roleId, RelationFCMapper relationFCMapper, List grantList, List revokeList) throws Exception {
		// A null session means the id is not a normal role id, and the update is skipped without
		// error. Otherwise the session already has an open transaction and a verified role.
		DAOSession session = createDAOSession(roleId);
		if (session == null) {
			return;
		}

		DAOHashSet daoSet = new DAOHashSet(session, relationFCMapper, this.getRoleClass(), new Long(roleId));

		if (grantList != null) {
			for (int i = 0, size = grantList.size(); i < size; i++) {
				try {
					// Elements of the grant list must be Long values. A UniqueViolationException
					// is logged and that id skipped, so the remaining grants still apply.
					daoSet.add(new Module(((Long) grantList.get(i)).longValue()));
				} catch (UniqueViolationException ex) {
					FRContext.getLogger().error(ex.getMessage(), ex);
				}
			}
		}
		if (revokeList != null) {
			for (int i = 0, size = revokeList.size(); i < size; i++) {
				daoSet.remove(new Module(((Long) revokeList.get(i))
						.longValue()));
			}
		}

		session.commit();
		closeSession(session);
	}

	@SuppressWarnings("unchecked")
	private void updatePrivilegesWithPlateName(long roleId, RelationFCMapper relationFCMapper,
						List grantList, List revokeList, String plateName) throws Exception {
		DAOSession session = createDAOSession(roleId);
		if (session == null) {
			return;
		}

		try {
		DAOHashSet daoSet = new DAOHashSet(session,
				relationFCMapper, this.getRoleClass(), new Long(roleId));

		if (grantList != null) {
			for (int i = 0, size = grantList.size(); i < size; i++) {
				// Nothing is caught per item here, so any exception from add or remove rolls back
				// every grant and revoke of the call and is rethrown.
				daoSet.add(PlateFactory.createPrivilegeObject4Plate(
						(Long) grantList.get(i), plateName));
			}
		}
		if (revokeList != null) {
			for (int i = 0, size = revokeList.size(); i < size; i++) {
				daoSet.remove(PlateFactory.createPrivilegeObject4Plate(
						(Long) revokeList.get(i), plateName));
			}
		}
		session.commit();
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * On success the caller owns the returned session, with its transaction already begun, and
	 * must commit and close it. If the role is missing, the transaction is rolled back and the
	 * exception is rethrown.
	 */
	private DAOSession createDAOSession(long roleId) throws Exception {
		// 非普通角色ID时不处理
		if (RoleCheckUtils.isNotNormalID(roleId)) {
			return null;
		}

		DAOSession session = null;
		try {
			session = createSession();
			session.beginTransaction();

			// roleId不存在时抛出异常
			if (session.load(getRoleClass(), roleId) == null) {
				throw new DAOException("The Role is not existed!");
			}
		} catch (Exception e) {
			rollbackSession(session);
			throw e;
		}

		return session;
	}
	
	/**
	 * 缓存排序信息.
	 */
	protected abstract void cache4Sort(long roleId, int type, long oldEntryId, long newEntryId);
	/**
	 * 按资源id排序.
	 */
	public void sortByEntryID(int type, long[] sortedEntryIds, DAOSession session) throws Exception {
		// With fewer than two ids there is nothing to rotate.
		if (sortedEntryIds.length < 2) return;
		
		Map map = new HashMap();
		// Privileges on each entry are mapped to the next entry in the array. For ids [A,B,C], A
		// moves to B and B moves to C.
		for (int i = 0; i < sortedEntryIds.length - 1; i++) {
			List privilegeList = findByEntryTypeAndID(type, sortedEntryIds[i], session);
			
			if (privilegeList != null) {
				for (int j = 0; j < privilegeList.size(); j++) {
					RoleEntryPrivilege privilege = (RoleEntryPrivilege)privilegeList.get(j);
					map.put(new RE(privilege), new CRN(privilege, sortedEntryIds[i + 1]));
				}				
			}
		}

		List privilegeList = findByEntryTypeAndID(type, sortedEntryIds[sortedEntryIds.length - 1], session);
		
		if (privilegeList != null) {
			for (int j = 0; j < privilegeList.size(); j++) {
				RoleEntryPrivilege privilege = (RoleEntryPrivilege)privilegeList.get(j);
				// The last entry wraps to the first, so C moves to A and the ids form a cycle.
				map.put(new RE(privilege), new CRN(privilege, sortedEntryIds[0]));
			}				
		}
		
		Iterator iter = map.entrySet().iterator();
		List remapedList = new ArrayList();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();

			if (remapedList.contains(entry.getKey())) {//已经映射过，不再处理
				continue;
			}
			
			CRN remap = null;
			CRN _remap = (CRN)entry.getValue();
			// Follows the chain for one role: from the current target key, it checks whether that
			// target is itself being moved and stops at a key with no mapping or one already
			// visited. For ids [A,B,C] with role r on A and B, it starts at (r,A)→B, reaches
			// (r,B)→C, and stops because (r,C) is not in the map.
			while(_remap != null) {
				remap = _remap;
				
				remapedList.add(new RE(remap.privilege));
				RE key = new RE(remap.privilege);
				key.entryid = remap.newEntryId;
				
				_remap = (CRN)map.get(key);
				if (_remap != null && remapedList.contains(key)) {
					_remap = null;
				}
			}
			
			CRN remap4Object = (CRN)entry.getValue();
			// oldid is read before setEntryid, because for a chain of one, remap and remap4Object
			// hold the same privilege object.
			long oldid = remap4Object.privilege.getEntryid();
			remap.privilege.setEntryid(remap.newEntryId);
			// The chain collapses into one save: the last link's object takes the starting row's
			// id and the final target. In the example, A's row becomes C while B's row, already
			// marked visited, stays B, which leaves r on B and C as the rotation requires.
			remap.privilege.setId(remap4Object.privilege.getId());
			// The cache is updated only when saveOrUpdate reports a change.
			if (session.saveOrUpdate(remap.privilege)) {
				cache4Sort(remap.privilege.getRoleId(), type, oldid, remap.newEntryId);
			}
		}
	}
	
	/**
	 * 根据资源类型和资源Id查询Role信息.
	 */
	protected List findByEntryTypeAndID(int type, long entryId, DAOSession session) {
		Map fieldMap = new HashMap(2);
		fieldMap.put("entryid", new Long(entryId));
		fieldMap.put("type", new Integer(type));
		final Class cls = getRoleEntryPrivilegeClass();
		// The query runs on the caller's session, which this method does not close.
		return session.listByFieldValues(cls, fieldMap);
	}
	
	/**
	 * Value key over roleid, type and entryid, used as a HashMap key and with List.contains.
	 * sortByEntryID changes entryid after construction to probe for a chain's next target.
	 */
	protected static class RE {
		private long roleid;
		private int type;
		private long entryid;
		
		protected RE(RoleEntryPrivilege privilege) {
			roleid = privilege.getRoleId();
			type = privilege.getType();
			entryid = privilege.getEntryid();
		}

		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (entryid ^ (entryid >>> 32));
			result = prime * result + (int) (roleid ^ (roleid >>> 32));
			result = prime * result + type;
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing exact classes means an instance of an RE subclass never equals a plain RE.
			if (getClass() != obj.getClass())
				return false;
			final RE other = (RE) obj;
			if (entryid != other.entryid)
				return false;
			if (roleid != other.roleid)
				return false;
			if (type != other.type)
				return false;
			return true;
		}
	}
	
	/**
	 * Pairs a privilege with the entry id it should move to during sorting.
	 */
	protected static class CRN {
		private RoleEntryPrivilege privilege;
		private long newEntryId;
		
		protected CRN(RoleEntryPrivilege privilege, long newEntryId) {
			this.privilege = privilege;
			this.newEntryId = newEntryId;
		}
	}

	
}
