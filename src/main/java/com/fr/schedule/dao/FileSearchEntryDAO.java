/*
 * Singleton lookup that loads a FileEntry by numeric id through a new session from
 * SearchDAOManager, letting any session failure propagate.
 */
package com.fr.schedule.dao;

import com.fr.web.platform.entry.FileEntry;

public class FileSearchEntryDAO {
	private static final FileSearchEntryDAO INSTANCE = new FileSearchEntryDAO();

	public static FileSearchEntryDAO getInstance() {
		return INSTANCE;
	}

	private FileSearchEntryDAO() {
	}

	public FileEntry getById(long id) throws Exception {
		return (FileEntry) SearchDAOManager.createSession().load(FileEntry.class, id);
	}
}
