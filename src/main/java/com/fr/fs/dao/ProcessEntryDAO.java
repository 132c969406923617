/*
 * Singleton data access for ProcessEntry records, built like the other EntryDAO subclasses. save,
 * saveOrUpdate and findByID delegate to a session from createSession, and delete passes the
 * entry's id to the inherited deleteByID. getEntryClass and getEntryType describe this subclass to
 * the base.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.ProcessEntry;

/**
 * Process Entry DAO
 */
public class ProcessEntryDAO extends EntryDAO {

	private static final ProcessEntryDAO instance = new ProcessEntryDAO();

	public static ProcessEntryDAO getInstance() {
		return instance;
	}

	private ProcessEntryDAO() {
		super();
	}

	public void save(ProcessEntry processEntry) throws Exception {
		DAOSession dao = createSession();
		
		dao.save(processEntry);
	}
	
	public boolean saveOrUpdate(ProcessEntry processEntry) throws Exception {
		DAOSession dao = createSession();
		
		return dao.saveOrUpdate(processEntry);
	}

	public boolean delete(ProcessEntry processEntry) throws Exception {
		long id = processEntry.getId();
		
		// Negative ids fail with a DAOException instead of reaching deleteByID.
		if (id < 0)
			throw new DAOException("The object is not a persistent Object. Can not find a right id.");
		
		return deleteByID(id);
	}
	
	public ProcessEntry findByID(long id) throws Exception {
		DAOSession dao = createSession();
		
		return (ProcessEntry) dao.load(ProcessEntry.class, id);
	}

	protected Class getEntryClass() {
		return ProcessEntry.class;
	}

	protected int getEntryType() {
		return 5;
	}
}
