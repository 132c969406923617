/*
 * Three bean classes are mapped to tables by static ObjectTableMapper constants. Role also carries
 * a many-to-many relation to Module and a one-to-many relation to Privilege through the roleid
 * column. Each test gets a manager over a fresh in-memory database, and checkTables creates the
 * mapped tables. The tests then save, load, update, delete and link objects through DAOSession and
 * DAOHashSet.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Before;
import org.junit.Test;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Objects mapped the way the platform maps roles, modules and entry privileges, saved in an
 * in-memory HSQLDB.
 */
public class DAOSessionTest {
	/**
	 * Each setUp takes the next number for the database URL, so each test starts from an empty
	 * database without dropping anything.
	 */
	private static int dbCount = 0;

	public static class Role extends DAOBean {
		private String rolename;
		private String description;

		public Role() {
		}

		public Role(String rolename, String description) {
			this.rolename = rolename;
			this.description = description;
		}

		protected int hashCode4Properties() {
			return rolename == null ? 0 : rolename.hashCode();
		}

		public boolean equals4Properties(Object obj) {
			// Two roles are equal here only when their ids match. The name and description play no
			// part.
			return obj instanceof Role && ((Role) obj).id == id;
		}
	}

	public static class Privilege extends DAOBean {
		private long roleId;
		private int type;
		private long entryid;

		public Privilege() {
		}

		public Privilege(int type, long entryid) {
			this.type = type;
			this.entryid = entryid;
		}

		protected int hashCode4Properties() {
			return (int) entryid;
		}

		public boolean equals4Properties(Object obj) {
			return obj instanceof Privilege && ((Privilege) obj).id == id;
		}
	}

	public static class Module extends DAOBean {
		/**
		 * A module that gets no parent keeps -1.
		 */
		private long parentId = -1;
		private String name;

		public Module() {
		}

		public Module(long id) {
			this.id = id;
		}

		public Module(String name, long id, long parentId) {
			this.name = name;
			this.id = id;
			this.parentId = parentId;
		}

		protected int hashCode4Properties() {
			return (int) id;
		}

		public boolean equals4Properties(Object obj) {
			return obj instanceof Module && ((Module) obj).id == id;
		}
	}

	/**
	 * The link between roles and modules is the relation named modulePrivileges. The tests add and
	 * remove links through a DAOHashSet built on it.
	 */
	private static final RelationFCMapper RELATION_MODULE = new MToMRelationFCMapper("modulePrivileges", Module.class);
	/**
	 * Privileges point to their role through the roleid column, and deleting a role takes its
	 * privileges with it.
	 */
	private static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", Privilege.class, "roleid");

	/**
	 * The last argument makes rolename a unique key, so saving a second role with a name already
	 * used throws UniqueViolationException.
	 */
	private static final ObjectTableMapper ROLE = new ObjectTableMapper(Role.class, new FieldColumnMapper[]{
			new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
			new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(63), false),
			new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
			RELATION_MODULE,
			RELATION_ENTRY
	}, new String[][]{{"rolename"}});

	/**
	 * A role may hold the same type and entry only once, since roleid, type and entryid together
	 * form the unique key.
	 */
	private static final ObjectTableMapper PRIVILEGE = new ObjectTableMapper(Privilege.class, new FieldColumnMapper[]{
			new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
			new MToOForeignFCMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false, Role.class, true),
			new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
			new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false)
	}, new String[][]{{"roleid", "type", "entryid"}});

	/**
	 * Only the module mapper names its table, fr_test_module.
	 */
	private static final ObjectTableMapper MODULE = new ObjectTableMapper(Module.class, new Table("fr_test_module"), new FieldColumnMapper[]{
			new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
			new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(10), false),
			new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false)
	});

	private JDBCDAOManager manager;

	@Before
	public void setUp() throws Exception {
		final JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
				"jdbc:hsqldb:mem:daotest" + (dbCount++), "sa", "");
		manager = DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
			public JDBCDatabaseConnection createDataBaseConnection() {
				return db;
			}

			public ObjectTableMapper[] getAllObjTableMappers() {
				return new ObjectTableMapper[]{ROLE, MODULE, PRIVILEGE};
			}
		});
		// Creates the mapped tables before any test uses them.
		manager.checkTables();
	}

	@Test
	public void savesLoadsUpdatesAndDeletesAnObject() {
		DAOSession session = manager.startSession();
		Role role = new Role("manager", "all rights");
		assertTrue(session.save(role));
		// The first role saved in an empty table gets id 1.
		assertEquals(1, role.getId());

		Role loaded = (Role) session.load(Role.class, role.getId());
		assertEquals("manager", loaded.rolename);
		assertEquals("all rights", loaded.description);

		Map fields = new HashMap();
		fields.put("description", "some rights");
		assertTrue(session.update(Role.class, role.getId(), fields));
		List found = session.listByFieldValue(Role.class, "description", "some rights");
		assertEquals(1, found.size());
		assertEquals(role.getId(), ((Role) found.get(0)).getId());

		assertTrue(session.deleteByPrimaryKey(Role.class, role.getId()));
		assertNull(session.load(Role.class, role.getId()));
		// A second delete of the same key finds no row and returns false.
		assertFalse(session.deleteByPrimaryKey(Role.class, role.getId()));
	}

	@Test
	public void keepsAGivenIdAndRejectsADuplicateUniqueKey() {
		DAOSession session = manager.startSession();
		Role role = new Role("old", null);
		// A set id is kept on save.
		role.setId(42);
		session.save(role);
		assertEquals(42, role.getId());
		Role next = new Role("new", null);
		session.save(next);
		// The next generated id follows the largest one present: 42 gives 43.
		assertEquals(43, next.getId());
		try {
			session.save(new Role("old", "again"));
			fail("a second role with the same name was saved");
		} catch (UniqueViolationException e) {
			// expected
		}
	}

	@Test
	public void rollbackDropsWhatTheTransactionSaved() {
		DAOSession session = manager.startSession();
		session.beginTransaction();
		session.save(new Role("temp", null));
		// Inside the transaction the session sees the row it saved. After rollback, a new session
		// sees none.
		assertEquals(1, session.list(Role.class).size());
		session.rollback();
		session.closeTransaction();
		assertEquals(0, manager.startSession().list(Role.class).size());
	}

	@Test
	public void manyToManyRelationAddsListsAndRemoves() {
		DAOSession session = manager.startSession();
		Role role = new Role("r", null);
		session.save(role);
		Module a = new Module("a", 1L, -1L);
		Module b = new Module("b", 2L, 1L);
		session.save(a);
		session.save(b);

		DAOHashSet set = new DAOHashSet(session, RELATION_MODULE, Role.class, new Long(role.getId()));
		set.add(new Module(1L));
		// The set accepts either a module bean or its id as a Long.
		set.add(new Long(2L));
		try {
			// Linking module 1 a second time breaks the link's uniqueness and throws.
			set.add(new Module(1L));
			fail("the same module was linked twice");
		} catch (UniqueViolationException e) {
			// expected
		}
		assertEquals(2, set.toSet().size());

		set.remove(new Module(1L));
		Set left = set.toSet();
		assertEquals(1, left.size());
		RelationObject relation = (RelationObject) left.iterator().next();
		// Each element left in the set is a RelationObject, which gives the linked module's id for
		// Module.class, here 2.
		assertEquals(2L, relation.getValue(Module.class));

		// Deleting the module also removes the link that points to it.
		session.deleteByPrimaryKey(Module.class, 2L);
		// Deleting module 2 also removed the link to it, so the set is empty.
		assertEquals(0, set.toSet().size());
	}

	@Test
	public void deletingTheOwnerCascadesToItsOneToManyChildren() {
		DAOSession session = manager.startSession();
		Role role = new Role("r", null);
		session.save(role);
		DAOHashSet set = new DAOHashSet(session, RELATION_ENTRY, Role.class, new Long(role.getId()));
		// Adding to the one-to-many set saves the privilege with the owner's id, as the loop below
		// checks.
		set.add(new Privilege(1, 10L));
		set.add(new Privilege(1, 11L));
		Set privileges = set.toSet();
		assertEquals(2, privileges.size());
		for (Iterator it = privileges.iterator(); it.hasNext();) {
			assertEquals(role.getId(), ((Privilege) it.next()).roleId);
		}

		Map fields = new HashMap();
		fields.put("roleId", new Long(role.getId()));
		fields.put("entryid", new Long(10L));
		// Only the privilege with role id and entry 10 is removed, and the one with entry 11
		// stays.
		assertTrue(session.deleteByFields(Privilege.class, fields));
		assertEquals(1, session.list(Privilege.class).size());

		session.delete(role);
		assertEquals(0, session.list(Privilege.class).size());
	}

	@Test
	public void initialDataIsWrittenOnlyWhenTheTableIsCreated() throws Exception {
		// A one-element array lets the anonymous job count its runs.
		final int[] runs = new int[1];
		// This mapper has no unique keys and has a job that fills initial data.
		final ObjectTableMapper withJob = new ObjectTableMapper(Role.class, ROLE.getFieldColumnMappers(), null, new DataInitJob() {
			public String errorInfo() {
				return "seed failed";
			}

			public void initData(DAOSession session, boolean force) throws Exception {
				runs[0]++;
				session.save(new Role("admin", null));
			}
		});
		withJob.setTable(new Table("fr_test_seeded"));
		final JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:seeded", "sa", "");
		JdbcDaoProperties properties = new JdbcDaoProperties() {
			public JDBCDatabaseConnection createDataBaseConnection() {
				return db;
			}

			public ObjectTableMapper[] getAllObjTableMappers() {
				return new ObjectTableMapper[]{withJob};
			}
		};
		// The first manager creates the table and runs the job. The second finds the table already
		// there and does not run it, so there is one run and one admin row.
		DAOManagerFactory.createJDBCDAOManager(properties).checkTables();
		JDBCDAOManager second = DAOManagerFactory.createJDBCDAOManager(properties);
		second.checkTables();
		assertEquals(1, runs[0]);
		assertEquals(1, second.startSession().list(Role.class).size());
	}

	@Test
	public void multiValueFilterMatchesAnyOfTheGivenValues() {
		DAOSession session = manager.startSession();
		session.save(new Role("a", "x"));
		session.save(new Role("b", "y"));
		session.save(new Role("c", "x"));
		Map filter = new HashMap();
		// An array value matches any of its elements, while the plain value must match exactly.
		// Role a matches both, b has description y, and c is not in the list, so only a is found.
		filter.put("rolename", new String[]{"a", "b"});
		filter.put("description", "x");
		List found = session.listByFieldValues4MVFilter(Role.class, filter);
		assertEquals(1, found.size());
		assertEquals("a", ((Role) found.get(0)).rolename);
	}
}
