/*
 * Base for the per-type entry DAOs: subclasses supply the entity class and an integer type code,
 * and the lookups and deletes here work on that class. Deleting an entry also removes the
 * custom-role privilege, company-role privilege and favorite rows that point to it by entry id and
 * type, all inside one transaction.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.FavoriteNode;

import java.util.HashMap;
import java.util.List;

/**
 * 所有Entry类与数据库访问的基础操作。
 *
 */
public abstract class EntryDAO extends FSDAO {

    public static final String FIELD_DISPLAYNAME = "displayName";
    public static final String FIELD_PARENTID = "parentId";

    //Operations.
    public boolean deleteByID(long id) throws Exception {
        // Negative ids return false at once, without opening a session.
        if (id < 0)
            return false;
        boolean result = false;
        DAOSession session = createSession();
        // The transaction starts before the try, so a failure here skips the rollback and close
        // below.
        session.beginTransaction();
        try {
            result = dealSeasion(session, id);
            session.commit();
        } catch (Exception e) {
            // On failure the rollback runs first and the exception is rethrown, so callers see the
            // error while the session is still closed in finally.
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
        return result;
    }

    /**
     * Dependent rows are removed only if the primary-key delete reported a row. For example,
     * deleting a FileEntry with id 7 also deletes the three kinds of dependent rows whose entryid
     * is 7 and type is 1.
     */
    public boolean dealSeasion(DAOSession session, long id) {
        boolean b = session.deleteByPrimaryKey(getEntryClass(), id);
        if (b) {
            HashMap fieldValues = new HashMap(2);
            fieldValues.put("entryid", new Long(id));
            fieldValues.put("type", new Integer(getEntryType()));
            session.deleteByFields(CustomRoleEntryPrivilege.class, fieldValues);
            session.deleteByFields(CompanyRoleEntryPrivilege.class, fieldValues);
            session.deleteByFields(FavoriteNode.class, fieldValues);
        }
        return b;
    }

    public List findAll() throws Exception {
        DAOSession session = createSession();
        return session.list(getEntryClass());
    }

    public List findByDisplayName(String tabDisplayName) throws Exception {
        DAOSession session = createSession();
        return session.listByFieldValue(getEntryClass(), FIELD_DISPLAYNAME, tabDisplayName);
    }


    public List findByParentID(long parentId) throws Exception {
        DAOSession session = createSession();
        return session.listByFieldValue(getEntryClass(), FIELD_PARENTID, new Long(parentId));
    }

    protected abstract Class getEntryClass();

    protected abstract int getEntryType();
}
