/*
 * Singleton query helper that opens a new SearchDAOManager session on each call and lists every
 * ReportletEntry whose webletPath field equals the given path.
 */
package com.fr.schedule.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

import java.util.List;

public class ReportletEntrySearchDAO {
	/** 报表路径字段名 */
	private static final String FIELD_REPORTLETPATH = "webletPath";

	private static final ReportletEntrySearchDAO INSTANCE = new ReportletEntrySearchDAO();

	public static ReportletEntrySearchDAO getInstance() {
		return INSTANCE;
	}

	private ReportletEntrySearchDAO() {
	}

	public List findByReportletPath(String reportletPath) throws Exception {
		return SearchDAOManager.createSession().listByFieldValue(ReportletEntry.class, FIELD_REPORTLETPATH, reportletPath);
	}
}
