/*
 * Manages custom roles and their user membership on top of the shared TableDataSyncDB store.
 * Lookups pass straight to the store. Writes change the store and then persist FSConfig through
 * the current environment's writeResource. Every membership method first resolves the role through
 * findByID and throws a RuntimeException when it is absent, so a bad id surfaces as an exception,
 * not as a false result. deleteByID is built from findByID followed by delete, so it shares
 * delete's null handling.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.List;
import java.util.Set;

public class TableDataCustomRoleDAO implements CustomRoleDAO {
    /**
     * Lazily created shared instance; it stays null until getInstance is first called.
     */
    private static TableDataCustomRoleDAO customRoleInstance = null;

    /**
     * Creates the DAO on the first call and returns the same object on every call after that.
     */
    public static TableDataCustomRoleDAO getInstance() {
        if (customRoleInstance == null) {
            customRoleInstance = new TableDataCustomRoleDAO();
        }

        return customRoleInstance;
    }

    public void save(CustomRole sRole) throws Exception {
        // No result from addSRole is checked, so FSConfig is written after every save.
        TableDataSyncDB.getInstance().addSRole(sRole);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * A null role, for example from an unknown id via deleteByID, returns false and writes
     * nothing.
     */
    public boolean delete(CustomRole sRole) throws Exception {
        if (sRole == null) {
            return false;
        }

        // Once past the null check, the role is removed and FSConfig written, and true is returned
        // whatever removeSRole did.
        TableDataSyncDB.getInstance().removeSRole(sRole);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

        return true;
    }

    public boolean deleteByID(long sRoleID) throws Exception {
        // An id with no matching role makes findByID yield null, so delete returns false without
        // touching the store or FSConfig.
        return this.delete(findByID(sRoleID));
    }

    public CustomRole findByID(long sRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findSRoleBySRoleID(sRoleID);
    }

    public boolean updateRoleName(long sRoleID, String roleName) throws Exception {
        // True only when the store reports the rename; the writeResource result is ignored, so a
        // true return does not confirm that FSConfig was written.
        if (TableDataSyncDB.getInstance().updateSRoleName(sRoleID, roleName)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

            return true;
        }

        return false;
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllSRole();
    }

    public CustomRole findByRoleName(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findSRoleBySRoleName(roleName);
    }

    /**
     * 根据自定义权限角色的ID找到所有的包含这个角色的用户
     *
     * @param sRoleID the id of the custom role
     */
    public Set getUserSet(long sRoleID, boolean owner) throws Exception {
        // The owner flag is passed to the store unchanged; the store decides how it narrows the
        // set.
        return TableDataSyncDB.getInstance().findUserSetBySRoleId(sRoleID, owner);
    }

    /**
     * @param sRoleID 角色
     * @param users   用户
     */
    public void addUsers(long sRoleID, Set users) throws Exception {
        // Resolving the role before any change means an unknown id throws before the store or
        // FSConfig is touched.
        CustomRole sRole = this.findByID(sRoleID);

        if (sRole == null) {
            throw new RuntimeException("The role don't exist!");
        }

        // The store receives the resolved role object rather than the bare id; FSConfig is then
        // written with no success check.
        TableDataSyncDB.getInstance().addUsersToSRole(sRole, users);

        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    public void removeUsers(long sRoleID, Set users) throws Exception {
        // Same lookup-and-throw guard as addUsers, so removing users from an unknown role fails
        // before any change.
        CustomRole sRole = this.findByID(sRoleID);

        if (sRole == null) {
            throw new RuntimeException("The role don't exist!");
        }

        TableDataSyncDB.getInstance().removeUsersFromSRole(sRole, users);

        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    public void updateUsers(long sRoleID, Set users) throws Exception {
        // Same guard again; the whole set is handed to updateUsersFromSRole and FSConfig is
        // written afterwards without a success check.
        CustomRole sRole = this.findByID(sRoleID);

        if (sRole == null) {
            throw new RuntimeException("The role don't exist!");
        }

        TableDataSyncDB.getInstance().updateUsersFromSRole(sRole, users);

        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    public Set getEntryPrivileges(long sRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleId(sRoleID);
    }

    public Set getModulePrivileges(long sRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegesBySRoleId(sRoleID);
    }

    /**
     * 提取Plate权限
     *
     * @param sRoleID   权限组id
     * @param plateName 板块名称
     */
    public Set getPrivilegesWithPlateName(long sRoleID, String plateName) throws Exception {
        return TableDataSyncDB.getInstance().findPrivilegesByCustomRoleIDWithPlateName(sRoleID, plateName);
    }

    public void updateEntryPrivileges(long sRoleID, List addPrivilegeList, List removePrivilegeList) throws Exception {
        // FSConfig is written only if the store reports that the entry privileges changed.
        if (TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(sRoleID, addPrivilegeList, removePrivilegeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateModulePrivileges(long sRoleID, List addPrivilegeList, List removePrivilegeList) throws Exception {
        // Same conditional write for module privileges.
        if (TableDataSyncDB.getInstance().updateSRoleModulePrivileges(sRoleID, addPrivilegeList, removePrivilegeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    /**
     * 更新板块权限
     *
     * @param customRoleId        CRole id
     * @param addPrivilegeList    add Privilege List
     * @param removePrivilegeList Remove Privilege List
     * @param plateName           板块名称
     */
    public void updatePlatePrivileges(long customRoleId, List addPrivilegeList, List removePrivilegeList, String plateName) throws Exception {
        // Same conditional write, with the change limited to the named plate.
        if (TableDataSyncDB.getInstance().updateCustomRolePlatePrivileges(customRoleId, addPrivilegeList, removePrivilegeList, plateName)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void sortByEntryID(int customRoleId, long[] privilegeEntryIDs, DAOSession daoSession) throws Exception {

    }
}
