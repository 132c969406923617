/*
 * Singleton DAO for FastQueryEntry rows, built on EntryDAO. save, saveOrUpdate and findByID each
 * go straight through a session from createSession. delete checks the id and then calls the
 * inherited deleteByID, which also clears privilege and favorite rows tagged with entry type 6.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.FastQueryEntry;

public class FastQueryEntryDAO extends EntryDAO {
    private static final FastQueryEntryDAO INSTANCE = new FastQueryEntryDAO();

    public static FastQueryEntryDAO getInstance() {
        return INSTANCE;
    }

    //Constructors.
    private FastQueryEntryDAO() {
    }

    public void save(FastQueryEntry object) throws Exception {
        DAOSession session = createSession();
        session.save(object);
    }

    public boolean saveOrUpdate(FastQueryEntry object) throws Exception {
        DAOSession session = createSession();
        return session.saveOrUpdate(object);
    }

    public boolean delete(FastQueryEntry object) throws Exception {
        long id = (object).getId();
        // A negative id means the object was never stored, so this throws, while deleteByID with
        // the same id would just return false.
        if (id < 0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        } else {
            return deleteByID(id);
        }
    }

    public FastQueryEntry findByID(long id) throws Exception {
        DAOSession session = createSession();
        return (FastQueryEntry) session.load(FastQueryEntry.class, id);
    }

    protected Class getEntryClass() {
        return FastQueryEntry.class;
    }

    protected int getEntryType() {
        // The type code that dealSeasion matches when it deletes this entry's dependent rows.
        return 6;
    }
}
