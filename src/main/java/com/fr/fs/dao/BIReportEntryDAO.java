/*
 * Saves, updates, loads and deletes BI report entries through sessions from the EntryDAO base.
 * getEntryClass and getEntryType tell the base the entry class and the type number 7.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.BIReportEntry;

/**
 * BI报表节点(类型7)与平台库的访问
 */
public class BIReportEntryDAO extends EntryDAO {
	private static final BIReportEntryDAO instance = new BIReportEntryDAO();

	public static BIReportEntryDAO getInstance() {
		return instance;
	}

	private BIReportEntryDAO() {
	}

	public void save(BIReportEntry entry) throws Exception {
		createSession().save(entry);
	}

	public boolean saveOrUpdate(BIReportEntry entry) throws Exception {
		return createSession().saveOrUpdate(entry);
	}

	public boolean delete(BIReportEntry entry) throws Exception {
		// A negative id means the entry was never stored, so deleting it throws instead of
		// returning false.
		if (entry.getId() < 0) {
			throw new DAOException("The object is not a persistent Object. Can not find a right id.");
		}
		// The actual removal uses the base class's delete by id.
		return deleteByID(entry.getId());
	}

	public BIReportEntry findByID(long id) throws Exception {
		return (BIReportEntry) createSession().load(BIReportEntry.class, id);
	}

	protected Class getEntryClass() {
		return BIReportEntry.class;
	}

	protected int getEntryType() {
		return 7;
	}
}
