/*
 * Singleton DAO for FileEntry rows, built on EntryDAO. save, saveOrUpdate and findByID each go
 * straight through a session from createSession. delete checks the id and then calls the inherited
 * deleteByID, which also removes privilege and favorite rows tagged with entry type 1.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.platform.entry.FileEntry;

public class FileEntryDAO extends EntryDAO {
    private static final FileEntryDAO INSTANCE = new FileEntryDAO();

    public static FileEntryDAO getInstance() {
        return INSTANCE;
    }
    //Constructors.
    private FileEntryDAO() {
    }

    public void save(FileEntry object) throws Exception {
        DAOSession session = createSession();
        session.save(object);
    }

    public boolean saveOrUpdate(FileEntry object) throws Exception {
        DAOSession session = createSession();
        return session.saveOrUpdate(object);
    }

    public boolean delete(FileEntry object) throws Exception {
        long id = (object).getId();
        // A negative id means the object was never stored, so this throws, while deleteByID with
        // the same id returns false.
        if (id < 0) {
            throw new DAOException("The object is not a persistent Object. Can not find a right id.");
        } else {
            return deleteByID(id);
        }
    }

    public FileEntry findByID(long id) throws Exception {
        DAOSession session = createSession();
        return (FileEntry) session.load(FileEntry.class, id);
    }

    protected Class getEntryClass() {
        return FileEntry.class;
    }

    protected int getEntryType() {
        // The type code that dealSeasion matches when it deletes a file entry's dependent rows.
        return 1;
    }
}
