/*
 * Stores users in the platform database and keeps two link sets per user: jobs, each a
 * RelationObject pairing a Department with a Post, and custom roles. Entity and link work goes
 * through FSDAO sessions and DAOHashSet views. Employee methods address single job rows by their
 * own id with plain JDBC: jobSQL fills table and column names from the dialect, queryJobs returns
 * rows as {employee id, user id, department id, post id}, and executeJobs runs updates. getUserSet
 * treats the company role's all-department and all-post ids as wildcards.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.JDBCDAOManager;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.dao.FSDAO;
import com.fr.fs.dao.FSDAOManager;
import com.fr.general.ComparatorUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 平台库中用户的访问类. 用户的岗位(部门与职位)存在关联表中, 自定义角色也是.
 */
public class HSQLUserDAO extends FSDAO implements UserDAO {
	private static HSQLUserDAO instance = null;

	public static HSQLUserDAO getInstance() {
		if (instance == null) {
			instance = new HSQLUserDAO();
		}
		return instance;
	}

	private HSQLUserDAO() {
	}

	public void save(User u) throws Exception {
		this.createSession().save(u);
	}

	public boolean delete(User u) throws Exception {
		if (u == null) {
			return false;
		}
		return this.deleteByID(u.getId());
	}

	/**
	 * 删除用户, 连同他的岗位, 角色关联与收藏
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		// Runs in its own transaction: commit on success, rollback and rethrow on failure, close
		// in every case.
		DAOSession session = null;
		boolean result;
		try {
			session = this.createSession();
			session.beginTransaction();
			result = session.deleteByPrimaryKey(User.class, id);
			session.commit();
		} catch (Exception e) {
			this.rollbackSession(session);
			throw e;
		} finally {
			this.closeSession(session);
		}
		return result;
	}

	public User findByID(long id) throws Exception {
		if (id < 0) {
			return null;
		}
		return (User) this.createSession().load(User.class, id);
	}

	public List findAll() throws Exception {
		return this.createSession().list(User.class);
	}

	public List findAllSortByUserName() throws Exception {
		List list = this.findAll();
		// Sorts the list returned by findAll in place, comparing usernames with ComparatorUtils.
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ComparatorUtils.compare(((User) o1).getUsername(), ((User) o2).getUsername());
			}
		});
		return list;
	}

	public boolean update(long id, String userName, String realName, String passWord) throws Exception {
		if (id < 0) {
			return false;
		}
		Map map = new HashMap();
		map.put("username", userName);
		map.put("realname", realName);
		// All three fields are written, each value passed to the session as given;
		// UserControl.updateUserAuthInfo passes the old password when no new one was supplied.
		map.put("password", passWord);
		return this.createSession().update(User.class, id, map);
	}

	public boolean update(long id, boolean male, Date birthday, String workphone, String mobile) throws Exception {
		if (id < 0) {
			return false;
		}
		Map map = new HashMap();
		map.put("male", Boolean.valueOf(male));
		map.put("birthday", birthday);
		map.put("workphone", workphone);
		map.put("mobile", mobile);
		return this.createSession().update(User.class, id, map);
	}

	public boolean updatePassword(long id, String passWord) throws Exception {
		if (id < 0) {
			return false;
		}
		Map map = new HashMap();
		map.put("password", passWord);
		return this.createSession().update(User.class, id, map);
	}

	public User findByUserName(String userName) throws Exception {
		if (userName == null) {
			return null;
		}
		// A null name gives null without a query; with duplicate usernames the first listed user
		// is used.
		List list = this.createSession().listByFieldValue(User.class, "username", userName);
		return list.isEmpty() ? null : (User) list.get(0);
	}

	/**
	 * 用户名与密码都相符的用户, 没有时为null
	 */
	public User findByUserNameAndPassWord(String userName, String passWord) throws Exception {
		User user = this.findByUserName(userName);
		// A null given password never matches, even when the stored one is null.
		if (user != null && passWord != null && ComparatorUtils.equals(user.getPassword(), passWord)) {
			return user;
		}
		return null;
	}

	/**
	 * 用户的自定义角色, 每个是关联到CustomRole的RelationObject
	 */
	public Set getSRoleSet(long id) throws Exception {
		if (id < 0) {
			return new HashSet();
		}
		return new DAOHashSet(this.createSession(), EntityDAOConstants.USER.RELATION_ROLE, User.class, new Long(id)).toSet();
	}

	/**
	 * 用户的岗位, 每个是关联到Department与Post的RelationObject
	 */
	public Set getJobSet(long userID) throws Exception {
		if (userID < 0) {
			return new HashSet();
		}
		return new DAOHashSet(this.createSession(), EntityDAOConstants.USER.RELATION_JOB, User.class, new Long(userID)).toSet();
	}

	/**
	 * 在某部门某职位上的用户; 部门或职位是"全部"时不按它筛选
	 */
	public Set getUserSet(long departmentID, long postID) throws Exception {
		// An id equal to the company role's all-department or all-post id drops that condition,
		// e.g. the all-department id with post 7 collects every user holding post 7 in any
		// department. Each user's job set is loaded in turn, and a user is added once, at the
		// first matching job.
		boolean allDepartment = departmentID == CompanyRoleControl.getInstance().getDepartmentAllID();
		boolean allPost = postID == CompanyRoleControl.getInstance().getPostAllID();
		Set result = new HashSet();
		List users = this.findAll();
		for (int i = 0; i < users.size(); i++) {
			User user = (User) users.get(i);
			Iterator it = this.getJobSet(user.getId()).iterator();
			while (it.hasNext()) {
				RelationObject job = (RelationObject) it.next();
				if ((allDepartment || job.getValue(Department.class) == departmentID)
						&& (allPost || job.getValue(Post.class) == postID)) {
					result.add(user);
					break;
				}
			}
		}
		return result;
	}

	public boolean addJob(long id, RelationObject relationObject) throws Exception {
		if (id < 0 || relationObject == null) {
			return false;
		}
		return new DAOHashSet(this.createSession(), EntityDAOConstants.USER.RELATION_JOB, User.class, new Long(id)).add(relationObject);
	}

	public boolean removeJob(long id, RelationObject relationObject) throws Exception {
		if (id < 0 || relationObject == null) {
			return false;
		}
		return new DAOHashSet(this.createSession(), EntityDAOConstants.USER.RELATION_JOB, User.class, new Long(id)).remove(relationObject);
	}

	/**
	 * 去掉用户的全部岗位, 返回去掉的个数
	 */
	public long removeJob(long id) throws Exception {
		if (id < 0) {
			return 0;
		}
		DAOHashSet set = new DAOHashSet(this.createSession(), EntityDAOConstants.USER.RELATION_JOB, User.class, new Long(id));
		// The count is taken before clear, so it is the number of jobs the user held just before
		// removal.
		long count = set.toSet().size();
		set.clear();
		return count;
	}

	/**
	 * 把用户在原部门(oldjobID)的岗位换到新职位上(newJobID), 返回新的岗位; 没有原岗位时为null
	 */
	public RelationObject updateJob(long uID, long oldjobID, long newJobID) throws Exception {
		if (uID < 0) {
			return null;
		}
		// 事务外先读一次, 关联表还没有时在这里建好
		this.getJobSet(uID);
		DAOSession session = null;
		try {
			session = this.createSession();
			session.beginTransaction();
			// The set is bound to the transaction's session, so the remove and add below commit or
			// roll back together.
			DAOHashSet set = new DAOHashSet(session, EntityDAOConstants.USER.RELATION_JOB, User.class, new Long(uID));
			RelationObject updated = null;
			for (Iterator it = set.toSet().iterator(); it.hasNext();) {
				RelationObject job = (RelationObject) it.next();
				// oldjobID is compared with the job's department id, and the replacement keeps
				// that department with newJobID as its post, e.g. department 3 with post 5 and
				// newJobID 9 becomes (3, 9). Only the first job in that department changes; with
				// none, updated stays null and the transaction still commits.
				if (job.getValue(Department.class) == oldjobID) {
					set.remove(job);
					updated = createJob(oldjobID, newJobID);
					set.add(updated);
					break;
				}
			}
			session.commit();
			return updated;
		} catch (Exception e) {
			this.rollbackSession(session);
			throw e;
		} finally {
			this.closeSession(session);
		}
	}

	public boolean addSRole(long id, CustomRole srole) throws Exception {
		if (id < 0 || srole == null) {
			return false;
		}
		return new DAOHashSet(this.createSession(), EntityDAOConstants.USER.RELATION_ROLE, User.class, new Long(id)).add(srole);
	}

	public boolean removeSRole(long id, CustomRole srole) throws Exception {
		if (id < 0 || srole == null) {
			return false;
		}
		return new DAOHashSet(this.createSession(), EntityDAOConstants.USER.RELATION_ROLE, User.class, new Long(id)).remove(srole);
	}

	/**
	 * 给用户加一个岗位, 返回这个岗位(员工)的id; 已有相同岗位时返回它的id
	 */
	public long addEmployee(long userID, long departmentID, long postID) throws Exception {
		// Existing rows are scanned first, so an identical department and post pair returns the
		// existing employee id instead of adding a second row.
		if (userID < 0 || departmentID < 0 || postID < 0) {
			return -1;
		}
		List rows = queryJobs("userId", userID);
		for (int i = 0; i < rows.size(); i++) {
			long[] row = (long[]) rows.get(i);
			if (row[2] == departmentID && row[3] == postID) {
				return row[0];
			}
		}
		// addJob returns only a boolean, so the rows are read again to find the new employee id;
		// -1 means no matching row was found after adding.
		this.addJob(userID, createJob(departmentID, postID));
		rows = queryJobs("userId", userID);
		for (int i = 0; i < rows.size(); i++) {
			long[] row = (long[]) rows.get(i);
			if (row[2] == departmentID && row[3] == postID) {
				return row[0];
			}
		}
		return -1;
	}

	/**
	 * 某部门中的岗位(员工), 每个是 {员工id, 用户id, 部门id, 职位id}
	 */
	public List findEmployeesByDepartment(long departmentID) throws Exception {
		return queryJobs("departmentId", departmentID);
	}

	/**
	 * 员工id对应的 {员工id, 用户id, 部门id, 职位id}, 没有时为null
	 */
	public long[] findEmployee(long employeeID) throws Exception {
		List rows = queryJobs("id", employeeID);
		return rows.isEmpty() ? null : (long[]) rows.get(0);
	}

	/**
	 * 改员工的用户与职位, 部门不变
	 */
	public boolean updateEmployee(long employeeID, long userID, long postID) throws Exception {
		// Parameters bind in placeholder order: user id, post id, then employee id; the department
		// column is left unchanged. True when at least one row changed.
		return executeJobs("UPDATE {T} SET {userId} = ?, {postId} = ? WHERE {id} = ?", new long[]{userID, postID, employeeID}) > 0;
	}

	public boolean removeEmployee(long employeeID) throws Exception {
		return executeJobs("DELETE FROM {T} WHERE {id} = ?", new long[]{employeeID}) > 0;
	}

	private List queryJobs(String column, long value) throws Exception {
		java.sql.Connection conn = null;
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			conn = ((JDBCDAOManager) FSDAOManager.getJDBCDAOManager()).createConnection();
			// column is spliced into a placeholder that jobSQL replaces only for id, userId,
			// departmentId and postId; the value itself is bound as a parameter.
			ps = conn.prepareStatement(jobSQL("SELECT {id}, {userId}, {departmentId}, {postId} FROM {T} WHERE {" + column + "} = ?"));
			ps.setLong(1, value);
			rs = ps.executeQuery();
			List list = new java.util.ArrayList();
			while (rs.next()) {
				// Columns are read by position, giving the {employee id, user id, department id,
				// post id} layout that callers index.
				list.add(new long[]{rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4)});
			}
			return list;
		} finally {
			// Result set, statement and connection are closed in reverse order of opening, whether
			// the query returned or threw.
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(conn);
		}
	}

	private int executeJobs(String sql, long[] values) throws Exception {
		java.sql.Connection conn = null;
		java.sql.PreparedStatement ps = null;
		try {
			conn = ((JDBCDAOManager) FSDAOManager.getJDBCDAOManager()).createConnection();
			ps = conn.prepareStatement(jobSQL(sql));
			// JDBC parameters are 1-based, so values[i] binds to index i + 1 in the order given.
			for (int i = 0; i < values.length; i++) {
				ps.setLong(i + 1, values[i]);
			}
			return ps.executeUpdate();
		} finally {
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * 岗位关联表的表名与列名代入SQL: {T}是表, {列}是列
	 */
	private String jobSQL(String sql) {
		JDBCDAOManager manager = (JDBCDAOManager) FSDAOManager.getJDBCDAOManager();
		Dialect dialect = manager.getDialect();
		MToMRelationFCMapper mapper = (MToMRelationFCMapper) EntityDAOConstants.USER.RELATION_JOB;
		Table table = mapper.getLinkTable(User.class);
		String[] columns = new String[]{"userId", "departmentId", "postId"};
		// ensureLinkTable is called with the link table and its three named columns before every
		// statement is built.
		manager.ensureLinkTable(table, columns);
		// Matcher.quoteReplacement keeps any $ or backslash in the dialect's names from being read
		// as group references by replaceAll.
		sql = sql.replaceAll("\\{T\\}", java.util.regex.Matcher.quoteReplacement(table.toStatementSQLString(dialect)));
		sql = sql.replaceAll("\\{id\\}", java.util.regex.Matcher.quoteReplacement(dialect.column2SQL("id")));
		for (int i = 0; i < columns.length; i++) {
			sql = sql.replaceAll("\\{" + columns[i] + "\\}", java.util.regex.Matcher.quoteReplacement(dialect.column2SQL(columns[i])));
		}
		return sql;
	}

	/**
	 * 部门与职位组成的岗位
	 */
	public static RelationObject createJob(long departmentID, long postID) {
		// Builds the pair with id -1, keyed by the Department and Post classes, from bean
		// instances made from the two ids.
		return RelationObject.getInstance(-1L, com.fr.data.dao.ClassArrayKey.getInstance(new Class[]{Department.class, Post.class}),
				new com.fr.data.dao.DAOBean[]{new Department(departmentID), new Post(postID)}, false);
	}
}
