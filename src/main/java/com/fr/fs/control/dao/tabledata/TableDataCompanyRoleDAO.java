/*
 * Exposes company-role persistence and privilege lookups by passing each call through to the
 * shared TableDataSyncDB store. Reads return whatever the store returns. Save and the delete,
 * update and privilege-update methods change the store first, then persist FSConfig through the
 * current environment's writeResource. Every method except save writes FSConfig only when the
 * store reports a change. Callers do not need to call these methods in any particular order.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.List;
import java.util.Set;

public class TableDataCompanyRoleDAO implements CompanyRoleDAO {
    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static TableDataCompanyRoleDAO companyRoleInstance = null;

    /**
     * Builds the DAO on the first call and hands back that same object on every later call.
     */
    public static TableDataCompanyRoleDAO getInstance() {
        if (companyRoleInstance == null) {
            companyRoleInstance = new TableDataCompanyRoleDAO();
        }

        return companyRoleInstance;
    }

    /**
     * Unlike the other write methods, this does not check any result from saveJRole, so FSConfig
     * is written after every save; an exception from either step reaches the caller.
     */
    public void save(CompanyRole companyRole) throws Exception {
        TableDataSyncDB.getInstance().saveJRole(companyRole);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * A null role gives false without touching the store; otherwise the result is exactly that of
     * deleteByID on the role's id.
     */
    public boolean delete(CompanyRole companyRole) throws Exception {
        if (companyRole == null) {
            return false;
        }

        return deleteByID(companyRole.getId());
    }

    public boolean deleteByID(long companyRoleID) throws Exception {
        // FSConfig is written only when deleteJRoleById reports a removal, and the return value is
        // then writeResource's own result, so a removal whose write fails still reports false.
        if (TableDataSyncDB.getInstance().deleteJRoleById(companyRoleID)) {
            return FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }

        return false;
    }

    public boolean update(long companyRoleID, Department d, Post p) throws Exception {
        // Same two-step rule as deleteByID: false if updateJRole reports no change, otherwise the
        // result of writing FSConfig.
        if (TableDataSyncDB.getInstance().updateJRole(companyRoleID, d, p)) {
            return FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }

        return false;
    }

    public CompanyRole findByID(long companyRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByCompanyRoleID(companyRoleID);
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllJRole();
    }

    public List findByPost(Post p) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByPost(p);
    }

    public List findByDepartMent(Department department) throws Exception {
        return TableDataSyncDB.getInstance().findJRoleByDepartment(department);
    }

    public List findByPostAndDepartment(Long postID, Long[] departmentID) throws Exception {
        // A null post id or null department array returns null rather than an empty list, so
        // callers must null-check; otherwise both values go to the store unchanged.
        if (postID == null || departmentID == null) {
            return null;
        }

        return TableDataSyncDB.getInstance().findJRoleByPostAndDepartment(postID, departmentID);
    }

    public Set getEntryPrivileges(long companyRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findEntryPrivilegesByJRoleId(companyRoleID);
    }

    public Set getModulePrivileges(long companyRoleID) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegesByJRoleId(companyRoleID);
    }

    /**
     * 提取Plate权限
     *
     * @param companyRoleID 权限组id
     * @param plateName     板块名称
     */
    public Set getPrivilegesWithPlateName(long companyRoleID, String plateName) throws Exception {
        return TableDataSyncDB.getInstance().findPrivilegesByCompanyRoleIDWithPlateName(companyRoleID, plateName);
    }

    public void updateEntryPrivileges(long companyRoleID, List addPrivilegeList, List removePrivilegeList) throws Exception {
        // The add and remove lists go to the store in one call, and FSConfig is written only if it
        // reports a change; this method returns nothing, so a failed write is not signalled except
        // by an exception.
        if (TableDataSyncDB.getInstance().updateJRoleEntryPrivileges(companyRoleID, addPrivilegeList, removePrivilegeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateModulePrivileges(long companyRoleID, List addPrivilegeList, List removePrivilegeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateJRoleModulePrivileges(companyRoleID, addPrivilegeList, removePrivilegeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    /**
     * 更新板块权限
     *
     * @param companyRoleID       Role id
     * @param addPrivilegeList    add Privilege List
     * @param removePrivilegeList Remove Privilege List
     * @param plateName           板块名称
     */
    public void updatePlatePrivileges(long companyRoleID, List addPrivilegeList, List removePrivilegeList, String plateName) throws Exception {
        // Same rule as the entry and module updates, with the change limited to the named plate.
        if (TableDataSyncDB.getInstance().updateCompanyRolePlatePrivileges(companyRoleID, addPrivilegeList, removePrivilegeList, plateName)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void sortByEntryID(int companyRoleID, long[] privilegeEntryIDs, DAOSession session) throws Exception {

    }
}
