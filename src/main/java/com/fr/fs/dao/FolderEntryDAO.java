/*
 * Singleton data access for FolderEntry records. save, saveOrUpdate and findByID each obtain a
 * session from createSession and hand it the entry or id, while delete checks the id and passes it
 * to the inherited deleteByID. getEntryClass and getEntryType give the EntryDAO base the class and
 * type code this subclass handles.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.fs.schedule.entry.FolderEntry;

public class FolderEntryDAO extends EntryDAO {

	private static final FolderEntryDAO instance = new FolderEntryDAO();

	public static FolderEntryDAO getInstance() {
		return instance;
	}

	private FolderEntryDAO() {
		super();
	}

	public void save(FolderEntry folderEntry) throws Exception {
		DAOSession dao = createSession();
		
		dao.save(folderEntry);
	}
	
	public boolean saveOrUpdate(FolderEntry folderEntry) throws Exception {
		DAOSession dao = createSession();
		
		return dao.saveOrUpdate(folderEntry);
	}

	public boolean delete(FolderEntry folderEntry) throws Exception {
		long id = folderEntry.getId();
		
		// A negative id is rejected with a DAOException before deleteByID runs.
		if (id < 0)
			throw new DAOException("The object is not a persistent Object. Can not find a right id.");
		
		return deleteByID(id);
	}
	
	public FolderEntry findByID(long id) throws Exception {
		DAOSession dao = createSession();
		
		return (FolderEntry) dao.load(FolderEntry.class, id);
	}

	protected Class getEntryClass() {
		return FolderEntry.class;
	}

	protected int getEntryType() {
		return 0;
	}

	protected void sortByID(long[] orders, DAOSession dao) throws Exception {
	
	}
}
