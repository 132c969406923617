/*
 * Singleton data access for ReportletEntry records. Each method that opens its own session closes
 * it in a finally block, so no session here outlives a single call. delete checks the id and
 * relies on the inherited deleteByID. Lookups run by primary key, by reportletPath, or across all
 * entries.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.general.FRLogger;

import java.util.List;

/**
 * ReportletEntryDAO
 */
public class ReportletEntryDAO extends EntryDAO {
	/**
	 * Field name that findByReportletPath matches against.
	 */
	private final static String FIELD_REPORTLETPATH = "reportletPath";

	private final static ReportletEntryDAO instance = new ReportletEntryDAO();

	public static ReportletEntryDAO getInstance() {
		return instance;
	}

	private ReportletEntryDAO() {
		super();
	}

	public void save(ReportletEntry reportletEntry) throws Exception {
		DAOSession dao = createSession();
		try {
			dao.save(reportletEntry);
		} finally {
			closeSession(dao);
		}
	}
	
	public List getReports() throws Exception{
		DAOSession dao = createSession();
		try{
			// Failures while listing are logged with their message and then rethrown to the
			// caller.
			dao.beginTransaction();
			List reports = dao.list(ReportletEntry.class);
			return reports;
		}catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
			throw e;
		}finally{
			closeSession(dao);
		}
	}

	public boolean saveOrUpdate(ReportletEntry reportletEntry) throws Exception {
		DAOSession dao = createSession();
		try {
			return dao.saveOrUpdate(reportletEntry);
		} finally {
			closeSession(dao);
		}
	}

	public boolean delete(ReportletEntry reportletEntry) throws Exception {
		long id = reportletEntry.getId();

		if (id < 0)
			throw new DAOException(
					"The object is not a persistent Object. Can not find a right id.");

		return deleteByID(id);
	}

	/**
	 * Re-exposes the inherited dealSeasion unchanged through this subclass.
	 */
	public boolean dealSeasion(DAOSession dao, long id) {
		return super.dealSeasion(dao, id);
	}
	
	public ReportletEntry findByID(long id) throws Exception {
		DAOSession dao = createSession();

		try {
			ReportletEntry entry = (ReportletEntry) dao.load(ReportletEntry.class,
					id);

			return entry;
		} finally {
			closeSession(dao);
		}
	}

	/**
	 * Returns the entries whose reportletPath field holds the given value, and closes the session
	 * before the list reaches the caller.
	 */
	public List findByReportletPath(String reportletPath) throws Exception {
		DAOSession dao = createSession();

		try {
			List entries = dao.listByFieldValue(ReportletEntry.class,
					FIELD_REPORTLETPATH, reportletPath);

			return entries;
		} finally {
			closeSession(dao);
		}
	}

	protected Class getEntryClass() {
		return ReportletEntry.class;
	}

	protected int getEntryType() {
		return 2;
	}
}
