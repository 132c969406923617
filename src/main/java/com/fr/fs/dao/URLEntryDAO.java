/*
 * Singleton data access object for URLEntry records, built on EntryDAO. Saves and updates go
 * straight to a session from createSession, while deletes go through deleteByID after the entry's
 * id is checked. The URLEntry class is looked up by name once and kept in a static field that
 * findByID and getEntryClass share.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.web.platform.entry.URLEntry;

/**
 * URLEntry dao。
 */
public class URLEntryDAO extends EntryDAO  {
    private static final URLEntryDAO instance = new URLEntryDAO();

    public static URLEntryDAO getInstance() {
        return instance;
    }

    private URLEntryDAO() {
    }

    public void save(URLEntry urlEntry) throws Exception {
        createSession().save(urlEntry);
    }

    public boolean saveOrUpdate(URLEntry urlEntry) throws Exception {
        return createSession().saveOrUpdate(urlEntry);
    }

    public boolean delete(URLEntry urlEntry) throws Exception {
        long id = urlEntry.getId();
        // Only non-negative ids reach deleteByID, and 0 counts as valid; an entry whose id is -1,
        // for example, raises DAOException instead.
        if (id >= 0) {
            return deleteByID(id);
        } else {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        }
    }


    public URLEntry findByID(final long id) throws Exception {
        return (URLEntry) createSession().load(urlEntryClass == null ? (urlEntryClass = classForName("com.fr.web.platform.entry.URLEntry")) : urlEntryClass, id);
    }

	protected Class getEntryClass() {
		return urlEntryClass == null ? (urlEntryClass = classForName("com.fr.web.platform.entry.URLEntry")) : urlEntryClass;
	}

    /**
     * 返回类型值。
     * @return 类型值。
     */
    protected int getEntryType(){
        return 3;
    }

	 static Class urlEntryClass;
	 static Class classForName(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
