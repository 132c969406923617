/*
 * Stores a many-to-many relation as rows of a separate link table rather than as a column of the
 * owner's table. Each row holds its own id, the owner's id and one id per related class. The table
 * and column names come from class names, and each operation first has the manager make sure the
 * table exists before running SQL through the session's package-level query and update helpers.
 * Deleting a related object removes its link rows through removeReferences.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多对多关联, 存在关联表中. 表名是 FR_T_ 加两边类名按字母序用下划线连起来,
 * 例如CompanyRole与Module的关联表 FR_T_COMPANYROLE_MODULE (id, companyroleId, moduleId).
 * 读出的每个关联是一个RelationObject.
 */
public class MToMRelationFCMapper extends RelationFCMapper {
	/**
	 * The related classes in order; allClasses puts the owner class in front, so a link row has
	 * the owner column plus one column per entry here.
	 */
	protected Class[] relatedClasses;

	public MToMRelationFCMapper(String fieldName, Class relatedClass) {
		this(fieldName, new Class[]{relatedClass});
	}

	protected MToMRelationFCMapper(String fieldName, Class[] relatedClasses) {
		super(fieldName);
		this.relatedClasses = relatedClasses;
	}

	/**
	 * 关联表中某类的列名, 例如 Module 得到 moduleId
	 */
	public static String linkColumnName(Class cls) {
		// The whole simple name is lower-cased, e.g. CompanyRole gives companyroleId, so classes
		// with the same simple name in different packages share one column name.
		return DAOUtils.getClassNameWithOutPath(cls).toLowerCase() + "Id";
	}

	private Class[] allClasses(Class ownerClass) {
		Class[] all = new Class[relatedClasses.length + 1];
		all[0] = ownerClass;
		System.arraycopy(relatedClasses, 0, all, 1, relatedClasses.length);
		return all;
	}

	/**
	 * 关联表
	 */
	public Table getLinkTable(Class ownerClass) {
		Class[] all = allClasses(ownerClass);
		String[] names = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			names[i] = DAOUtils.getClassNameWithOutPath(all[i]).toUpperCase();
		}
		// Sorting makes the name independent of which side owns the relation, so owner Module with
		// related CompanyRole also uses FR_T_COMPANYROLE_MODULE.
		Arrays.sort(names);
		StringBuffer sb = new StringBuffer("FR_T_");
		for (int i = 0; i < names.length; i++) {
			sb.append(i > 0 ? "_" : "").append(names[i]);
		}
		return new Table(sb.toString());
	}

	private Table ensureLinkTable(DAOSession session, Class ownerClass) {
		return ensureLinkTable(session.getManager(), ownerClass);
	}

	/**
	 * Creates the link table where it is missing.
	 */
	Table ensureLinkTable(JDBCDAOManager manager, Class ownerClass) {
		Table table = getLinkTable(ownerClass);
		Class[] all = allClasses(ownerClass);
		String[] columns = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			columns[i] = linkColumnName(all[i]);
		}
		// The manager records the table as checked, so later calls skip the database lookup.
		manager.ensureLinkTable(table, columns);
		return table;
	}

	public List load(DAOSession session, Class ownerClass, long ownerId) {
		Table table = ensureLinkTable(session, ownerClass);
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < relatedClasses.length; i++) {
			sql.append(i > 0 ? ", " : "").append(session.column(linkColumnName(relatedClasses[i])));
		}
		// Only the related columns are selected, filtered on the owner's column.
		sql.append(" FROM ").append(session.table(table)).append(" WHERE ").append(session.column(linkColumnName(ownerClass))).append(" = ?");
		List rows = session.query(sql.toString(), new Object[]{new Long(ownerId)});
		List result = new ArrayList();
		ClassArrayKey key = ClassArrayKey.getInstance(relatedClasses);
		for (int r = 0; r < rows.size(); r++) {
			Object[] row = (Object[]) rows.get(r);
			long[] ids = new long[relatedClasses.length];
			Object[] beans = new Object[relatedClasses.length];
			for (int i = 0; i < relatedClasses.length; i++) {
				// A null link value becomes -1; loadIfMapped then gives null for a class without a
				// mapper, and the bean or null otherwise.
				ids[i] = row[i] == null ? -1 : ((Number) row[i]).longValue();
				beans[i] = session.loadIfMapped(relatedClasses[i], ids[i]);
			}
			// The first related id is passed as the first argument, together with the shared class
			// key, the beans and all the ids.
			result.add(RelationObject.create(ids[0], key, beans, ids));
		}
		return result;
	}

	/**
	 * 元素中关联到的各类对象的id: RelationObject按类取, 只有一个类时也可以是对象或id
	 */
	protected long[] idsOf(Object element) {
		long[] ids = new long[relatedClasses.length];
		for (int i = 0; i < relatedClasses.length; i++) {
			// A RelationObject is asked per class, an array of matching length gives one id per
			// position, and anything else gives one id.
			if (element instanceof RelationObject) {
				ids[i] = ((RelationObject) element).getValue(relatedClasses[i]);
			} else if (element instanceof Object[] && ((Object[]) element).length == relatedClasses.length) {
				ids[i] = DAOUtils.idOf(((Object[]) element)[i]);
			} else {
				// A bean or a Number gives the same id for every related class, which fits the
				// single-class case.
				ids[i] = DAOUtils.idOf(element);
			}
		}
		return ids;
	}

	public boolean add(DAOSession session, Class ownerClass, long ownerId, Object element) {
		Table table = ensureLinkTable(session, ownerClass);
		long[] ids = idsOf(element);
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(session.table(table)).append(" (")
				.append(session.column("id")).append(", ").append(session.column(linkColumnName(ownerClass)));
		Object[] values = new Object[ids.length + 2];
		// The row id comes from the session's nextId on this table, e.g. a largest id of 7 gives 8
		// unless a higher one was handed out earlier.
		values[0] = new Long(session.nextId(table, "id"));
		values[1] = new Long(ownerId);
		for (int i = 0; i < relatedClasses.length; i++) {
			sql.append(", ").append(session.column(linkColumnName(relatedClasses[i])));
			values[i + 2] = new Long(ids[i]);
		}
		// One placeholder per value: the row id, the owner and one per related class, so four for
		// a single related class.
		sql.append(") VALUES (?");
		for (int i = 1; i < values.length; i++) {
			sql.append(", ?");
		}
		sql.append(')');
		return session.executeUpdate(sql.toString(), values) > 0;
	}

	public boolean remove(DAOSession session, Class ownerClass, long ownerId, Object element) {
		Table table = ensureLinkTable(session, ownerClass);
		long[] ids = idsOf(element);
		// Deletes only the rows that match the owner and every related id; returns true when at
		// least one row was deleted.
		StringBuffer sql = new StringBuffer("DELETE FROM ").append(session.table(table)).append(" WHERE ")
				.append(session.column(linkColumnName(ownerClass))).append(" = ?");
		Object[] values = new Object[ids.length + 1];
		values[0] = new Long(ownerId);
		for (int i = 0; i < relatedClasses.length; i++) {
			sql.append(" AND ").append(session.column(linkColumnName(relatedClasses[i]))).append(" = ?");
			values[i + 1] = new Long(ids[i]);
		}
		return session.executeUpdate(sql.toString(), values) > 0;
	}

	public void clear(DAOSession session, Class ownerClass, long ownerId) {
		// Deletes every link row of this owner, whatever it links to.
		deleteByColumn(session, ownerClass, linkColumnName(ownerClass), ownerId);
	}

	private void deleteByColumn(DAOSession session, Class ownerClass, String column, long id) {
		Table table = ensureLinkTable(session, ownerClass);
		session.executeUpdate(new StringBuffer("DELETE FROM ").append(session.table(table)).append(" WHERE ")
				.append(session.column(column)).append(" = ?").toString(), new Object[]{new Long(id)});
	}

	public void removeReferences(DAOSession session, Class ownerClass, Class deletedClass, long id) {
		// After the superclass's handling, link rows whose related column holds the deleted id are
		// removed; a subclass of a related class matches too.
		super.removeReferences(session, ownerClass, deletedClass, id);
		for (int i = 0; i < relatedClasses.length; i++) {
			if (relatedClasses[i].isAssignableFrom(deletedClass)) {
				deleteByColumn(session, ownerClass, linkColumnName(relatedClasses[i]), id);
			}
		}
	}
}
