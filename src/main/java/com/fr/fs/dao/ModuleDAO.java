/*
 * Singleton data access for Module records on top of FSDAO. Saving, loading and listing each use a
 * session from createSession. Deletion goes through deleteByID, which removes the module and its
 * child rows inside one transaction.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.Module;

import java.util.HashMap;
import java.util.List;

public class ModuleDAO extends FSDAO{
    private final static ModuleDAO instance = new ModuleDAO();
    
    public static ModuleDAO getInstance(){
        return instance;
    }
    
    private ModuleDAO(){
        super();
    }
    
    /**
     * 添加一个模块
     * @param module
     * @throws Exception
     */
    public void save(Module module) throws Exception{
        DAOSession dao = createSession();       
        dao.save(module);        
    }
    
    /**
     * 删除一个模块
     * @param module
     * @throws Exception
     */
    public boolean delete(Module module) throws Exception{
        // A null module is reported as not deleted instead of throwing.
        if(module == null) return false;
        
        return deleteByID(module.getId());
    }

    
    /**
     * 根据ID删除一条记录，并删除其子模块
     * @param id
     * @throws Exception
     */
    public boolean deleteByID(long id) throws Exception{
        // Ids that RoleCheckUtils flags as not normal return false before any session is opened.
        if(RoleCheckUtils.isNotNormalID(id)) return false;
        DAOSession dao = null;
        try{ 
            dao = createSession();
            dao.beginTransaction();
            boolean result = createSession().deleteByPrimaryKey(Module.class, id);
            // Child rows are removed only when the primary-key delete reported success. The filter
            // matches parentId equal to id, so only direct children go, not their descendants.
            if(result){ 
                HashMap<String, Long> conditionMap = new HashMap<String, Long>(2);
                conditionMap.put("parentId", new Long(id));
                dao.deleteByFields(Module.class, conditionMap);
            }
            dao.commit();
            return result;
        } catch(Exception e) {
            // Any failure rolls the transaction back and is rethrown, and the finally block closes
            // the session on both paths.
            rollbackSession(dao);
            throw e;
        } finally {
            closeSession(dao);
        }
    }

    /**
     * 根据主键获取记录
     */
    public Module findByID(long id) throws Exception {
        DAOSession dao = createSession();
        
        return (Module)dao.load(Module.class, id);
    }
    
    /**
     * 获取所有的模块
     * @return
     * @throws Exception
     */
    public List findAll() throws Exception {
        DAOSession dao = createSession();       
        return dao.list(Module.class);
    }
}
