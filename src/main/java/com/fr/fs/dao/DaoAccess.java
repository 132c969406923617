/*
 * Generic DAO tied to one entity class given at construction, which every query and delete
 * targets. Reads and saves go straight through a session from createSession. removeByID alone
 * wraps its work in a transaction and closes the session afterwards.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;
import java.util.Map;

public class DaoAccess extends FSDAO {
    /**
     * The entity class passed to every session call, so one DaoAccess serves exactly one table.
     */
    protected Class cl;

    public DaoAccess(Class cl) {
        this.cl = cl;
    }

    public long save(DaoObject object) {
        DAOSession session = createSession();
        session.save(object);
        // The id is read after save returns, so the caller gets whatever id the object holds once
        // it is stored.
        return object.getId();
    }

    public boolean update(DaoObject object) {
        DAOSession session = createSession();
        return session.update(object);
    }

    public boolean removeByID(long id) {
        // Negative ids are rejected before any session is opened.
        if (id < 0)
            return false;
        DAOSession session = createSession();
        try {
            session.beginTransaction();
            boolean b = session.deleteByPrimaryKey(cl, id);
            session.commit();
            return b;
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller sees only false, the same as a
            // delete that matched no row.
            e.printStackTrace();
        } finally {
            closeSession(session);
        }
        return false;
    }

    public List findAll() {
        DAOSession session = createSession();
        return session.list(cl);
    }

    public List findByKey(String key, Object value) {
        DAOSession session = createSession();
        return session.listByFieldValue(cl, key, value);
    }

    public List findByMap(Map map) {
        DAOSession session = createSession();
        return session.listByFieldValues(cl, map);
    }

    public Object findByID(long id) {
        DAOSession session = createSession();
        return session.load(cl, id);
    }
}
