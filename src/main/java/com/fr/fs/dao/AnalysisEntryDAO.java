/*
 * Singleton DAO for AnalysisEntry rows, built on EntryDAO. save, saveOrUpdate and findByID each
 * take a session from createSession and pass the call straight to it. delete checks the id and
 * then hands off to the inherited deleteByID, which also removes privilege and favorite rows
 * tagged with entry type 4.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.AnalysisEntry;

public class AnalysisEntryDAO extends EntryDAO {
    private static final AnalysisEntryDAO INSTANCE = new AnalysisEntryDAO();

    public static AnalysisEntryDAO getInstance() {
        return INSTANCE;
    }

    //Constructors.
    private AnalysisEntryDAO() {
    }

    public void save(AnalysisEntry object) throws Exception {
        DAOSession session = createSession();
        session.save(object);
    }

    public boolean saveOrUpdate(AnalysisEntry object) throws Exception {
        DAOSession session = createSession();
        return session.saveOrUpdate(object);
    }

    public boolean delete(AnalysisEntry object) throws Exception {
        long id = (object).getId();
        // A negative id marks an object that has never been stored, so this throws, while
        // deleteByID given the same id just returns false.
        if (id < 0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        } else {
            return deleteByID(id);
        }
    }


    public AnalysisEntry findByID(long id) throws Exception {
        DAOSession session = createSession();
        return (AnalysisEntry) session.load(AnalysisEntry.class, id);
    }

    protected Class getEntryClass() {
        return AnalysisEntry.class;
    }

    protected int getEntryType() {
        // The type code written into the "type" match when dealSeasion deletes dependent privilege
        // and favorite rows.
        return 4;
    }


}
