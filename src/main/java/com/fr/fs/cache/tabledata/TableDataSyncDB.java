/*
 * Keeps a process-wide in-memory copy of users, departments, posts, custom and company roles, role
 * privileges, favorites, scheduled tasks and ad hoc and BI report records, loaded from table data
 * that TableDataDAOControl supplies. reinit rebuilds every map, and the private init methods each
 * fill Hashtables keyed by Long ids or by name. Users get their row index in the synchronized data
 * source as their id, while most other records point at their owner by user name, so lookups often
 * go from id to name and back through the two user maps. Each mutating method changes one map and
 * then hands that whole map's entry iterator back to TableDataDAOControl to be written. New keys
 * come from generateID, which returns the smallest free positive key.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOException;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.PlateFactory;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.Job;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Cache of users, roles, privileges, favorites, tasks and reports kept in sync with table data.
 */
public class TableDataSyncDB {
    /**
     * The single shared instance. getInstance creates it on demand and release drops it, so the
     * next getInstance builds a new instance whose maps stay empty until reinit, or a user lookup
     * that calls initUser, fills them.
     */
    private static TableDataSyncDB tdc = null;

    /**个人用户Map*/
    private Map tdUser_idListMap = new Hashtable();
    /**
     * Holds the same TableDataUser objects as tdUser_idListMap, keyed by user name, with one entry
     * per distinct name. tdUser_idListMap is keyed by the Long row index of the first row that
     * carried that name, and also serves as the lock object for reinit and initUser.
     */
    private Map tdUser_NameListMap = new Hashtable();

    /**个人岗位和部门在这*/
    private Map id_dpMap = new Hashtable();
    /**
     * Maps post name to a Long id handed out in order of first appearance, using the map size at
     * insert time. id_dpMap maps department name to its Department.
     */
    private Map id_postMap = new Hashtable();

    /**自定义角色的相关Map*/
    private Map customRoleIDListMap = new Hashtable();
    private Map customRoleNameListMap = new Hashtable();
    /**
     * Link records keyed by link id. Each value pairs a custom role id with a user name.
     */
    private Map customRoleUserIDMap = new Hashtable();
    /**
     * Custom role entry privileges keyed by privilege id. They are filled by initRole_privilege
     * and changed by updateRoleEntryPrivileges.
     */
    private Map customRolePrivilegeIDMap = new Hashtable();
    /**
     * Custom role module privileges keyed by privilege id. Their entry id names the module.
     */
    private Map customRoleModuleIDMap = new Hashtable();
    /**
     * Maps each plate name from PlateFactory to that plate's own map of privilege id to
     * RoleEntryPrivilege for custom roles.
     */
    private Map<String, Map> customRolePlateIDMap = new HashMap<String, Map>();

    /**公司角色相关的Map*/
    private Map companyRoleIDListMap = new Hashtable();
    /**
     * Company role entry privileges keyed by privilege id. They are looked up by role id through
     * getEntryPrivilegeByRoleId.
     */
    private Map companyRolePrivilegeIDMap = new Hashtable();
    /**
     * Company role module privileges keyed by privilege id.
     */
    private Map companyRoleModuleIDMap = new Hashtable();
    /**
     * Maps each plate name to that plate's privilege map for company roles. The map is replaced
     * per plate whenever initCompanyRole runs.
     */
    private Map<String, Map> companyRolePlateIDMap = new HashMap<String, Map>();

    /**个人收藏相关的Map*/
    private Map tdFavorite_idMap = new Hashtable();

    /**定时调度任务通知相关的Map*/
    private Map tdTask_idMap = new Hashtable();

    /**即席分析模块*/
    private Map tdADHOCReport_idMap = new Hashtable();

    /**BI模块*/
    private Map tdBIReport_idMap = new Hashtable();
    /**
     * BI share records keyed by share id, each linking a template id to a user id. Only
     * resetSharedByReportIdAndUsers adds entries here.
     */
    private Map tdBISharedReport_idMap = new Hashtable();

    /**
     * Creates the instance on the first call and returns the same object after that. The new
     * instance holds nothing until reinit runs.
     */
    public static TableDataSyncDB getInstance() {
        if (tdc == null) {
            tdc = new TableDataSyncDB();
        }
        return tdc;
    }

    /**
     * Rebuilds every cache from the table data. Users are loaded first so later lookups by name
     * can resolve. Each map is cleared before its init method runs, because the favorite, report
     * and task loaders skip loading when their map already has entries. The role loaders do not
     * check, but clearing still drops roles and privileges that no longer exist in the source.
     */
    public void reinit() throws Exception {
        // Holding the user map's lock for the whole rebuild makes reinit exclusive with initUser
        // and with findAllUser, findUserSetByDpAndpost and findUserAndPostIterator, which lock the
        // same object. Other readers do not lock and can see maps part way through a rebuild.
        synchronized (tdUser_idListMap) {
            /**用户*/
            initUser();

            /**自定义角色*/
            customRoleIDListMap.clear();
            customRoleNameListMap.clear();
            customRoleUserIDMap.clear();
            customRolePrivilegeIDMap.clear();
            customRoleModuleIDMap.clear();
            // The per-plate privilege maps are not cleared here, because initCustomRole puts a
            // newly built map under every plate name and so replaces the old one.
            initCustomRole();

            /**公司角色*/
            companyRoleIDListMap.clear();
            companyRolePrivilegeIDMap.clear();
            companyRoleModuleIDMap.clear();
            // As with custom roles, initCompanyRole replaces each plate's map in
            // companyRolePlateIDMap rather than relying on a clear.
            initCompanyRole();

            /** 用户偏好 */
            tdFavorite_idMap.clear();
            initFavorite();

            /**即席分析*/
            tdADHOCReport_idMap.clear();
            initADHOCReport();

            /**BI*/
            tdBIReport_idMap.clear();
            initBIReport();
            tdBISharedReport_idMap.clear();
            initBISharedReport();

            /** 作业 */
            tdTask_idMap.clear();
            // Tasks are reloaded last. Readers such as findAllTask resolve each task's user name
            // through the user maps that were rebuilt first.
            initTask();
        }
    }

    /**
     * 即席分析初始化
     */
    private void initADHOCReport() {
        // Loads ad hoc report rows. Column 0 is the id, 1 the owner's user name, 2 the path, 3 the
        // report name and 5 the description; column 4 is not read. With no per-row try, a row
        // whose id cannot be parsed throws out of this method and ends the rest of reinit.
        synchronized (tdADHOCReport_idMap) {
            // The empty check makes a second call a no-op, which is why reinit clears the map
            // first.
            if (tdADHOCReport_idMap.size() == 0 ) {
                EmbeddedTableData etd = TableDataDAOControl.getInstance().getADHOCReportTabledata();
                int rowCount = etd.getRowCount();

                for (int i = 0; i < rowCount; i++) {
                    // Parsing through toString accepts a numeric or a text cell alike. For
                    // example, a cell holding "12" yields key 12L.
                    Long id = new Long(etd.getValueAt(i, 0).toString());
                    TableDataADHOCReportNode tdReportNode = new TableDataADHOCReportNode(id.longValue());
                    tdReportNode.setUserName(etd.getValueAt(i, 1).toString());
                    tdReportNode.setPath(etd.getValueAt(i, 2).toString());
                    tdReportNode.setReportName(etd.getValueAt(i, 3).toString());

                    Object object = etd.getValueAt(i, 5);
                    // The table data marks an absent cell either with Primitive.NULL or with a
                    // plain null. In both cases the description is left unset.
                    if (object != Primitive.NULL && object != null) {
                        tdReportNode.setDescription(object.toString());
                    }
                    tdADHOCReport_idMap.put(id, tdReportNode);
                }
            }
        }
    }

    /**
     * BI初始化
     */
    private void initBIReport() {
        // Loads BI report rows. Columns 0 to 3 match the ad hoc layout, columns 4 and 5 hold
        // creation and modification times as millisecond strings, and column 7 holds the
        // description. Each row sits in its own try, so one malformed row is logged and skipped
        // while the rest still load.
        synchronized (tdBIReport_idMap) {
            if (tdBIReport_idMap.size() == 0 ) {
                EmbeddedTableData etd = TableDataDAOControl.getInstance().getBIReportTabledata();
                int rowCount = etd.getRowCount();

                for (int i = 0; i < rowCount; i++) {
                    try {
                        Long id = new Long(etd.getValueAt(i, 0).toString());
                        TableDataBIReportNode tdReportNode = new TableDataBIReportNode(id.longValue());
                        tdReportNode.setUserName(etd.getValueAt(i, 1).toString());
                        tdReportNode.setPath(etd.getValueAt(i, 2).toString());
                        tdReportNode.setReportName(etd.getValueAt(i, 3).toString());

                        // The cast needs a String cell. A cell of another type throws
                        // ClassCastException, which the catch below turns into a skipped row. A
                        // value of "0" gives the epoch start.
                        tdReportNode.setCreateTime(new Date((Long.parseLong((String) etd.getValueAt(i, 4)))));
                        tdReportNode.setModifyTime(new Date((Long.parseLong((String) etd.getValueAt(i, 5)))));

                        Object object = etd.getValueAt(i, 7);
                        if (object != Primitive.NULL && object != null) {
                            tdReportNode.setDescription(object.toString());
                        }
                        tdBIReport_idMap.put(id, tdReportNode);
                    } catch (Exception e) {
                        // The exception is logged with its stack trace, and the loop goes on to
                        // the next row. The map keeps every row loaded before the failure.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * BI分享报表初始化
     */
    private void initBISharedReport() {
        synchronized (tdBISharedReport_idMap) {
            if (tdBISharedReport_idMap.size() == 0 ) {
            }
        }
    }

    /**
     * 收藏夹初始化
     */
    private void initFavorite() {
        // Loads favorite rows. Column 0 is the favorite id, 1 the owner's user name, 2 the entry
        // type and 3 the entry id. Like the ad hoc loader, it has no per-row error handling.
        synchronized (tdFavorite_idMap) {
            if (tdFavorite_idMap.size() == 0) {
                EmbeddedTableData etd = TableDataDAOControl.getInstance().getFavoriteNodeTableData();
                int rowCount = etd.getRowCount();

                for (int i = 0; i < rowCount; i++) {
                    Long id = new Long(etd.getValueAt(i, 0).toString());
                    TableDataFavoriteNode tdFN = new TableDataFavoriteNode(id.longValue());
                    tdFN.setUserName(etd.getValueAt(i, 1).toString());
                    // Cast straight to Integer, so the type column must already hold Integer
                    // values rather than text.
                    tdFN.setType((Integer)etd.getValueAt(i, 2));
                    tdFN.setEntryid(Long.parseLong(etd.getValueAt(i, 3).toString()));

                    tdFavorite_idMap.put(id, tdFN);
                }
            }
        }
    }

    /**
     * 作业调度初始化
     */
    private void initTask() {
        // Loads task rows. Column 0 is the cache key, 1 the owner's user name and 2 the task info
        // id, which findTaskByTaskId matches against.
        synchronized (tdTask_idMap) {
            if (tdTask_idMap.size() == 0) {
                EmbeddedTableData etd = TableDataDAOControl.getInstance().getTaskTabledata();
                int rowCount = etd.getRowCount();

                for (int i = 0; i < rowCount; i++) {
                    Long id = new Long(etd.getValueAt(i, 0).toString());
                    TableDataTask taskInfo = new TableDataTask();
                    taskInfo.setId(id);
                    taskInfo.setUserName(etd.getValueAt(i, 1).toString());
                    // The task info id cell is cast straight to Long, unlike the id cell, which is
                    // parsed from text.
                    taskInfo.setTaskInfoId((Long)etd.getValueAt(i, 2));

                    tdTask_idMap.put(id, taskInfo);
                }
            }
        }
    }

    /**
     * 用户初始化
     *
     * @throws java.lang.Exception
     */
    private void initUser() throws Exception {
        // Rebuilds the user, department and post maps from the configured data source. It clears
        // them first, so every call rereads the whole source, including the calls made by
        // findAllUser and findUserByUserName. When the source throws part way through, the maps
        // keep the rows read so far plus the defaults.
        synchronized (tdUser_idListMap) {
            tdUser_idListMap.clear();
            tdUser_NameListMap.clear();
            id_dpMap.clear();
            id_postMap.clear();

            String dp = null;
            String post = null;

            int departmentIndex = 0, postIndex = 0;
            int userNameIndex = 0;
            int passwordIndex = 0;
            int nameIndex = 0;
            boolean isnameNull = true;

            /*建立默认的部门和岗位*/
            Department defaultDp = new Department(id_dpMap.size());
            // The department map was just cleared, so the default all-departments entry always
            // gets id 0. Its parent is -2, which sets it apart from the -1 that marks top-level
            // departments below.
            defaultDp.setDescription("");
            defaultDp.setPid(-2);
            defaultDp.setName(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
            id_dpMap.put(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, defaultDp);

            // The default all-posts entry always takes id 0. Later posts get 1, 2 and so on in
            // order of first appearance; for example, rows with posts A, B, A give A=1 and B=2.
            id_postMap.put(FSConstants.COMPANYROLE.POST_ALL_NAME, new Long(id_postMap.size()));

            // The user map was cleared above, so only the sync flag decides whether rows load.
            // Without it, the maps hold only the two defaults.
            if (tdUser_idListMap.size() == 0 && TableDataDAOControl.getInstance().hasSetTableDataSync()) {
                TableData tableData = DatasourceManager.getInstance().getTableData(TableDataDAOControl.getInstance().getDsName());

                // Column positions in the data model come from the sync settings kept by
                // TableDataDAOControl.
                userNameIndex = TableDataDAOControl.getInstance().getUserNameIndex();
                passwordIndex = TableDataDAOControl.getInstance().getPasswordIndex();
                departmentIndex = TableDataDAOControl.getInstance().getDepartmentIndex();
                postIndex = TableDataDAOControl.getInstance().getPostIndex();

                nameIndex = TableDataDAOControl.getInstance().getNameIndex();
                // A negative name index means no display-name column is configured, so user names
                // are left unset.
                if (nameIndex > -1) {
                    isnameNull = false;
                }
                DataModel dataModel = tableData.createDataModel(null);
                int rowCount = dataModel.getRowCount();

                for (int i = 0; i < rowCount; i++) {
                    dp = dataModel.getValueAt(i, departmentIndex).toString();
                    post = dataModel.getValueAt(i, postIndex).toString();

                    // The row index becomes the user id. Ids therefore follow the row order of the
                    // source and shift for every user below a row that is added or removed between
                    // reloads.
                    TableDataUser user = new TableDataUser(i, dataModel.getValueAt(i, userNameIndex).toString(), dataModel.getValueAt(i, passwordIndex).toString(), dp, post);
                    if (!isnameNull){
                        Object o = dataModel.getValueAt(i, nameIndex);
                        // A null name cell becomes an empty string rather than being skipped.
                        user.setName(o != null ? o.toString() : "");
                    }

                    /*部门的初始化*/
                    if (!id_dpMap.containsKey(dp)) {
                        // Only the first row that brings a new department name creates its
                        // Department. The id starts as the current map size (1, 2, and so on after
                        // the default) and is replaced by the mark field when the source is a
                        // recursive table.
                        Department department = new Department(id_dpMap.size());
                        department.setDescription("");
                        // For a recursive table the department id comes from the mark column, and
                        // both id and parent must parse as longs. When no parent-mark column index
                        // is set (negative), the parent comes from the RecursionDataModel's own
                        // parent lookup.
                        if (tableData instanceof RecursionTableData) {
                            int mYfieldIdx = ((RecursionTableData) tableData).getMarkFieldIndex();
                            int mYParentfieldIdx = ((RecursionTableData) tableData).getParentmarkFieldIndex();
                            if (mYParentfieldIdx < 0) {
                                String id = dataModel.getValueAt(i, mYfieldIdx).toString();
                                String pid = ((RecursionDataModel) dataModel).getParentValue(i);
                                // An empty parent value marks a root department and is stored as
                                // -1.
                                if(StringUtils.isEmpty(pid)){
                                    pid = "-1";
                                }
                                department.setId(Long.parseLong(id));
                                department.setPid(Long.parseLong(pid));
                            } else {
                                String id = dataModel.getValueAt(i, mYfieldIdx).toString();
                                String pid = "-1";
                                // With a parent-mark column, a null or empty cell also becomes the
                                // root marker -1.
                                Object obj = dataModel.getValueAt(i, mYParentfieldIdx);
                                if (obj != null) {
                                    pid = obj.toString();
                                }
                                if(StringUtils.isEmpty(pid)){
                                    pid = "-1";
                                }
                                department.setId(Long.parseLong(id));
                                department.setPid(Long.parseLong(pid));
                            }
                        } else {
                            // Departments from a flat source all become roots with parent -1.
                            department.setPid(-1);
                        }
                        department.setName(dp);
                        id_dpMap.put(dp, department);
                    }

                    /*岗位的初始化*/
                    if (!id_postMap.containsKey(post)) {
                        // Post ids are handed out in insertion order, so a name seen again keeps
                        // its first id.
                        id_postMap.put(post, new Long(id_postMap.size()));
                    }

                    // Records this row's department and post as a job of the user before the
                    // duplicate-name check, so a user seen once still has that job.
                    user.addJob(dp, post);

                    // The first row for a name registers the user under both the name and that
                    // row's index. A later row with the same name is folded into that first user
                    // instead; for example, rows 0 and 3 both named u give one user with id 0 and
                    // two jobs, and index 3 never becomes a key.
                    if (!tdUser_NameListMap.containsKey(user.getUserName())) {
                        tdUser_NameListMap.put(user.getUserName(), user);
                        tdUser_idListMap.put(new Long(i), user);
                    } else {
                        /**或者同名用户处理，同名用户匹配岗位和部门*/
                        TableDataUser pastUser = (TableDataUser) tdUser_NameListMap.get(user.getUserName());
                        // Adds the repeated row's department and post to the first user's job
                        // list.
                        pastUser.addJob(user.getDepartmentValue(), user.getPostValue());
                        tdUser_NameListMap.put(user.getUserName(), pastUser);

                        /**更新后的数对更新主键也进行更新*/
                        tdUser_idListMap.put(new Long(pastUser.getId()), pastUser);
                    }
                }
            }
        }
    }

    /**
     * 自定义角色Table Data初始化
     */
    private void initCustomRole() {
        // Loads custom roles, then user links, entry privileges, module privileges and per-plate
        // privileges, each section under its own map's lock. Role rows give the id in column 0,
        // the name in column 1 and the description in column 2. If two rows share a name, both
        // stay in the id map but the later row wins in the name map.
        synchronized (customRoleIDListMap) {
            EmbeddedTableData sroleEtd = TableDataDAOControl.getInstance().getSRoleTableData();
            int rowCount = sroleEtd.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long id = new Long(sroleEtd.getValueAt(i, 0).toString());
                CustomRole sr = new CustomRole(id.longValue());
                sr.setRolename(sroleEtd.getValueAt(i, 1).toString());
                Object object = sroleEtd.getValueAt(i, 2);
                if (object != Primitive.NULL && object != null) {
                    sr.setDescription(object.toString());
                }

                customRoleIDListMap.put(id, sr);
                customRoleNameListMap.put(sr.getRolename(), sr);
            }
        }

        synchronized (customRoleUserIDMap) {
            // Link rows give the link id in column 0, the role id in column 1 and the user name in
            // column 2.
            EmbeddedTableData rsuEtd = TableDataDAOControl.getInstance().getSRole_UserTableData();
            int rowCount = rsuEtd.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long id = new Long(rsuEtd.getValueAt(i, 0).toString());
                Long sRoleId = new Long(rsuEtd.getValueAt(i, 1).toString());
                String userName = rsuEtd.getValueAt(i, 2).toString();
                TableDataSRole_User surel = new TableDataSRole_User(id, sRoleId, userName);
                customRoleUserIDMap.put(id, surel);
            }
        }

        synchronized (customRolePrivilegeIDMap) {
            // Passes true, so every row becomes a CustomRoleEntryPrivilege.
            initRole_privilege(TableDataDAOControl.getInstance().getSRolePrivilegeTableData(), customRolePrivilegeIDMap, true);
        }

        synchronized (customRoleModuleIDMap) {
            initRole_privilege(TableDataDAOControl.getInstance().getSRole_ModuleTableData(), customRoleModuleIDMap, true);
        }

        synchronized (customRolePlateIDMap) {
            // Builds one privilege map per plate name that PlateFactory reports, then puts it
            // under that name, replacing any earlier map for the plate.
            Iterator platenames = PlateFactory.plateNameIterator();
            while (platenames.hasNext()) {
                String plateName = platenames.next().toString();
                Map plateMap = new HashMap();
                initRole_privilege(TableDataDAOControl.getInstance().getCustomRoleTableDataByPlateName(plateName), plateMap, true);
                customRolePlateIDMap.put(plateName, plateMap);
            }
        }
    }

    /**
     * 公司角色Table Data初始化
     */
    private void initCompanyRole() {
        // Loads company roles, then their entry, module and per-plate privileges. Role rows give
        // the id in column 0 (cast to String, so it must be text), then the department name, the
        // post name and the description. The role keeps names rather than ids, and
        // getJRoleByTdJRole resolves them against the current department and post maps.
        synchronized (companyRoleIDListMap) {
            EmbeddedTableData jroleEtd = TableDataDAOControl.getInstance().getJRoleTableData();
            int rowCount = jroleEtd.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                // The id cell must be a String here. A numeric cell throws ClassCastException, and
                // nothing in this method catches it.
                Long id = new Long((String) jroleEtd.getValueAt(i, 0));
                TableDataJRole jr = new TableDataJRole(id);
                jr.setDpName(jroleEtd.getValueAt(i, 1).toString());
                jr.setPostName(jroleEtd.getValueAt(i, 2).toString());
                Object object = jroleEtd.getValueAt(i, 3);
                if (object != Primitive.NULL && object != null) {
                    jr.setDescription(object.toString());
                }
                companyRoleIDListMap.put(id, jr);
            }
        }

        synchronized (companyRolePrivilegeIDMap) {
            initRole_privilege(TableDataDAOControl.getInstance().getJRolePrivilegeTableData(), companyRolePrivilegeIDMap, true);
        }

        synchronized (companyRoleModuleIDMap) {
            initRole_privilege(TableDataDAOControl.getInstance().getJRole_ModuleTableData(), companyRoleModuleIDMap, true);
        }

        synchronized (companyRolePlateIDMap) {
            Iterator platenames = PlateFactory.plateNameIterator();

            while (platenames.hasNext()) {
                String plateName = platenames.next().toString();
                Map plateMap = new HashMap();
                initRole_privilege(TableDataDAOControl.getInstance().getCompanyRoleTableDataByPlateName(plateName), plateMap, true);
                companyRolePlateIDMap.put(plateName, plateMap);
            }
        }
    }

    /**
     * 模块角色权限的初始化
     *
     * @param etd      table data
     * @param retmap   存储map集合
     * @param tf     true:个人  false:公司
     */
    private void initRole_privilege(EmbeddedTableData etd, Map retmap, boolean tf) {
        // Fills retmap from privilege rows. Column 0 is the privilege id used as the key, column 1
        // the role id, column 2 the entry type as an Integer and column 3 the entry id. A repeated
        // privilege id overwrites the earlier row.
        int rowCount = etd.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Long privilegeId = new Long(etd.getValueAt(i, 0).toString());
            long roleID = Long.parseLong(etd.getValueAt(i, 1).toString());
            // The type cell is unboxed from Integer, so a null or text cell throws here.
            int type = (Integer) etd.getValueAt(i, 2);
            long id = Long.parseLong(etd.getValueAt(i, 3).toString());
            // tf picks the concrete class: true gives CustomRoleEntryPrivilege and false gives
            // CompanyRoleEntryPrivilege.
            RoleEntryPrivilege rp = tf ? (RoleEntryPrivilege) new CustomRoleEntryPrivilege(privilegeId.longValue()) : (RoleEntryPrivilege) new CompanyRoleEntryPrivilege(privilegeId.longValue());
            rp.setRoleId(roleID);
            rp.setType(type);
            rp.setEntryid(id);
            retmap.put(privilegeId, rp);
        }
    }

    public static void release() {
        // Anyone still holding the old instance keeps using its maps; only later getInstance calls
        // get the new, empty instance.
        tdc = null;
    }

    /**
     * 通过自定义角色名称获取
     *
     * @param roleName 自定义角色名称
     * @return 自定义角色
     */
    public CustomRole findSRoleBySRoleName(String roleName) throws CloneNotSupportedException {
        // Because Hashtable rejects null keys, a null roleName throws NullPointerException. An
        // unknown name returns null.
        CustomRole sr = (CustomRole) customRoleNameListMap.get(roleName);
        // The caller gets a clone, so changing it does not alter the cached role. updateSRoleName
        // depends on this only for its existence check.
        return sr == null ? sr : (CustomRole) sr.clone();
    }

    /**
     * 通过自定义角色ID获取自定义角色
     *
     * @param sRoleID 自定义角色ID
     * @return 自定义角色
     */
    public CustomRole findSRoleBySRoleID(long sRoleID) throws CloneNotSupportedException {
        CustomRole sr = (CustomRole) customRoleIDListMap.get(new Long(sRoleID));
        return sr == null ? sr : (CustomRole) sr.clone();
    }

    /**
     * 通过用户名获得自定义角色
     *
     * @param userName 用户名
     * @return 自定义角色集合
     */
    public java.util.Set findSRoleByUserName(String userName) throws CloneNotSupportedException {
        // Scans every role-user link, because links are keyed by link id and not by user. Each
        // role is taken from the id map and cloned inside getSetFromList.
        Iterator it = customRoleUserIDMap.entrySet().iterator();
        List list = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataSRole_User customRoleUser = (TableDataSRole_User) entry.getValue();
            // The comparison is an exact, case-sensitive String.equals on the user name.
            if (customRoleUser.getUserName().equals(userName)) {
                list.add(customRoleIDListMap.get(new Long(customRoleUser.getsRoleId())));
            }
        }
        return getSetFromList(list, ClassArrayKey.getInstance(new Class[]{CustomRole.class}), false);
    }

    /**
     * 通过用户的ID获得用户
     *
     * @param userID 用户的ID
     */
    public User findUserByUserId(long userID)  {
        // The id is the row index of the user's first row. Unlike findUserByUserName, this does
        // not reload the source, so it reflects the last load.
        TableDataUser user = (TableDataUser) tdUser_idListMap.get(new Long(userID));
        if (null != user) {
            return user.getUser();
        } else {
            return null;
        }
    }

    /**
     * 获取用户集合
     *
     * @return 获得用户集合
     */
    public java.util.List findAllUser()  {
        // Rereads the source first. On failure it only logs a warning and returns what the maps
        // hold, which after a failed reload may be a partial set.
        try {
            initUser();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        }

        List list = new ArrayList();
        synchronized (tdUser_idListMap) {
            // The copy is taken under the same lock initUser uses, so it never sees a rebuild half
            // done.
            Iterator iterator = tdUser_idListMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                TableDataUser tdUser = (TableDataUser) entry.getValue();
                list.add(tdUser.getUser());
            }
        }
        return list;
    }

    /**
     * 通过用户的名字获得用户
     *
     * @param userName 用户名
     */
    public User findUserByUserName(String userName) {
        // Returning early for null avoids a Hashtable lookup with a null key, which would throw.
        if (userName == null) {
            return null;
        }

        try {
            // Every call reloads the whole user source. Methods that call this once per element,
            // such as findUserSetBySRoleId and findAllTask, reread the source once for each
            // element.
            initUser();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        }
        TableDataUser user = (TableDataUser) tdUser_NameListMap.get(userName);
        if (null != user) {
            return user.getUser();
        } else {
            return null;
        }
    }

    /**
     * 通过用户的ID获得岗位
     *
     * @param userID 用户的ID
     * @return 用户-岗位
     */
    public Post findPostByUserId(long userID) {
        // The id must belong to a cached user; otherwise the lookup yields null and the
        // dereference throws NullPointerException. The post is the one returned by getPostValue,
        // not the merged job list.
        String postValue = ((TableDataUser) tdUser_idListMap.get(new Long(userID))).getPostValue();

        // The post id comes from the post map by name. A post name missing from that map would
        // throw NullPointerException on unboxing.
        Post post = new Post(((Long)id_postMap.get(postValue)).longValue());
        post.setPostname(postValue);
        return post;
    }

    /**
     * 通过用户的ID获得部门
     *
     * @param userID 用户的ID
     * @return 部门
     */
    public Department findDepartmentByUserId(long userID) throws CloneNotSupportedException {
        // Same precondition as findPostByUserId. The Department is cloned so the caller cannot
        // change the cached one.
        String dpValue = ((TableDataUser) tdUser_idListMap.get(new Long(userID))).getDepartmentValue();
        return (Department) ((Department) id_dpMap.get(dpValue)).clone();
    }

    /**
     * Job的获得
     *
     * @param userID 用户的ID
     * @return Job的集合
     */
    public java.util.Iterator findJobsByUserId(long userID) {
        // Gives the jobs gathered from every row that shared this user's name. An unknown id
        // throws NullPointerException.
        return ((TableDataUser) tdUser_idListMap.get(new Long(userID))).getJobIterator();
    }

    /**
     * 通过部门ID获得部门名
     *
     * @param dpId 部门ID
     * @return 部门名
     */
    public String findDpNameById(long dpId) {
        // A linear scan over all departments, comparing the numeric id. It returns the first match
        // in Hashtable order, or null.
        Iterator iter = id_dpMap.entrySet().iterator();
        Department dp;
        Map.Entry entry;

        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            dp = (Department) entry.getValue();
            if (dp.getId() == dpId) {
                return dp.getName();
            }
        }
        return null;
    }

    /**
     * 通过职务ID获得职务名
     *
     * @param postId 职务ID
     * @return 职务名
     */
    public String findPostNameById(long postId) {
        // A reverse lookup through the post map, which is keyed by name. It is linear in the
        // number of posts and returns null when no post has that id.
        Iterator iter = id_postMap.entrySet().iterator();
        Map.Entry entry;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            if (((Long) entry.getValue()).longValue() == postId) {
                return entry.getKey().toString();
            }
        }
        return null;
    }

    /**
     * 通过部门名和岗位名得到用户的集合
     *
     * @param dpName 部门名
     * @param postName 岗位名
     * @return 用户集合
     */
    public java.util.Set findUserSetByDpAndpost(String dpName, String postName) throws CloneNotSupportedException {
        // Iterates the name map, which holds one entry per distinct user. A null dpName or
        // postName matches any value, so with both null every user id is returned. Matching uses
        // getDepartmentValue and getPostValue, not the job list, and the result holds Long user
        // ids.
        synchronized (tdUser_idListMap) {
            Iterator iter = tdUser_NameListMap.entrySet().iterator();
            TableDataUser tdUser;
            Map.Entry entry;
            Set userSet = new HashSet();
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                tdUser = (TableDataUser) entry.getValue();
                if ((dpName != null && !dpName.equals(tdUser.getDepartmentValue()))
                        || (postName != null && !postName.equals(tdUser.getPostValue()))) {
                    continue;
                }
                userSet.add(new Long(tdUser.getUser().getId()));
            }
            return userSet;
        }
    }

    /**
     * 将用户添加到该自定义角色上
     *
     * @param userName 用户名
     * @param role  自定义角色
     * @return 是否添加成功
     */
    public boolean addSRole(String userName, CustomRole role) {
        // A null role returns false. Otherwise a link is added and saved without checking that the
        // user exists or is already linked to this role.
        if (role == null) {
            return false;
        }

        addSRoleToMap(userName, role);
        return true;
    }

    /**
     * 添加自定义角色ID
     *
     * @param sRole 自定义角色
     * @return 是否添加成功
     */
    public boolean addSRole(CustomRole sRole) {
        // A name already in use returns false and changes nothing.
        if (customRoleNameListMap.containsKey(sRole.getRolename())) {
            return false;
        }

        // The caller's object gets the smallest free id and is stored itself, not a copy, so later
        // changes to it also show in the cache.
        sRole.setId(generateID(customRoleIDListMap));
        customRoleNameListMap.put(sRole.getRolename(), sRole);
        customRoleIDListMap.put(new Long(sRole.getId()), sRole);
        // Writes the whole custom role table from the id map, not only the new row.
        TableDataDAOControl.getInstance().writeSRoleTableData(customRoleIDListMap.entrySet().iterator());
        return true;
    }

    // 返回map中未被占用的最小正整数ID
    private long generateID(Map map) {
        // For keys {1, 2, 4} this returns 3; for an empty map it returns 1. Freed ids are handed
        // out again, and only Long keys count as taken.
        int i = 1;
        while (map.get(new Long(i)) != null) {
            i++;
        }

        return i;
    }

    private void addSRoleToMap(String userName, CustomRole sRole) {
        // The link takes the smallest free link id, and then the whole link table is written back.
        long id = generateID(customRoleUserIDMap);

        TableDataSRole_User sRole_user = new TableDataSRole_User(id, sRole.getId(), userName);
        customRoleUserIDMap.put(new Long(id), sRole_user);
        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * 自定义角色从用户中移除
     *
     * @param userName 用户名
     * @param sRole 自定义角色
     * @return 是否移除成功
     */
    public boolean removeSRole(String userName, CustomRole sRole) {
        // Removes only the first link matching both the user name and the role id. A null userName
        // throws NullPointerException. The link table is written and true is returned even when
        // nothing matched.
        Iterator iterator = customRoleUserIDMap.entrySet().iterator();
        TableDataSRole_User sRole_user;
        Map.Entry entry;

        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            sRole_user = (TableDataSRole_User) entry.getValue();
            if (userName.equals(sRole_user.getUserName())
                    && sRole.getId() == sRole_user.getsRoleId()) {
                // Removing through the map while the entry-set iterator is live would make its
                // next call fail, so the break right after is required.
                customRoleUserIDMap.remove(entry.getKey());
                break;
            }
        }
        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet().iterator());

        return true;
    }

    /**
     * 移除自定义角色
     * @param sRole 自定义角色
     * @return 是否移除成功
     */
    public boolean removeSRole(CustomRole sRole) {
        // Removes the role from both role maps, then drops every user link to it, then writes both
        // the role and link tables. Always returns true.
        customRoleNameListMap.remove(sRole.getRolename());
        customRoleIDListMap.remove(new Long(sRole.getId()));

        removeUsersFromSRole(sRole);
        saveSRole();
        return true;
    }

    private void removeUsersFromSRole(CustomRole sRole) {
        // Gathers the matching keys first and removes them afterwards, because removing during the
        // entry-set iteration would break the iterator. It writes nothing itself; its callers do
        // the writing.
        Iterator iterator = customRoleUserIDMap.entrySet().iterator();
        TableDataSRole_User sRole_user;
        Map.Entry entry;
        List list = new ArrayList();

        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            sRole_user = (TableDataSRole_User) entry.getValue();
            if (sRole.getId() == sRole_user.getsRoleId()) {
                list.add(entry.getKey());
            }
        }

        // The loop body is empty; each key is removed in the update clause as the loop advances.
        for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); customRoleUserIDMap.remove(iterator1.next())) {
            ;
        }
    }

    private void saveSRole() {
        // Writes roles before links, covering both maps touched by removeSRole.
        TableDataDAOControl.getInstance().writeSRoleTableData(customRoleIDListMap.entrySet().iterator());
        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * Clones each element as a DAOBean and wraps it in a RelationObject keyed by the bean's id,
     * with a one-element bean array and the given class key. Every list element must be a non-null
     * DAOBean. m_isTwo is passed through unchanged.
     */
    private java.util.Set getSetFromList(List list, ClassArrayKey classArrayKey, boolean m_isTwo) throws CloneNotSupportedException {
        Iterator iterator = list.iterator();
        Set set = new HashSet();
        while (iterator.hasNext()){
            DAOBean beans[] = new DAOBean[1];
            beans[0] = (DAOBean) ((DAOBean)iterator.next()).clone();
            set.add(RelationObject.getInstance(beans[0].getId(), classArrayKey, beans, m_isTwo));
        }
        return set;
    }

    /**
     * 更新自定义角色名字
     *
     * @param roleId 自定义角色ID
     * @param roleName 自定义角色名
     * @return 是否更新成功
     */
    public boolean updateSRoleName(long roleId, String roleName) throws CloneNotSupportedException {
        // An unknown role id returns false. The cached role object is renamed in place, so the id
        // map needs no update, and only the role table is written.
        CustomRole sRole = (CustomRole) customRoleIDListMap.get(new Long(roleId));

        if (sRole == null) {
            return false;
        }

        // Fails whenever the name is already in use, including when it is this role's current
        // name. The role is then re-keyed in the name map under its new name.
        if (findSRoleBySRoleName(roleName) == null) {
            // The old name's entry must go before the rename, or the name map would keep the role
            // under both names.
            customRoleNameListMap.remove(sRole.getRolename());
            sRole.setRolename(roleName);
            customRoleNameListMap.put(roleName, sRole);
            TableDataDAOControl.getInstance().writeSRoleTableData(customRoleIDListMap.entrySet().iterator());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得角色集合
     *
     * @return 角色集合
     */
    public java.util.List findAllSRole() throws CloneNotSupportedException {
        // Returns clones in Hashtable order, so edits to the list do not reach the cache.
        Iterator iterator = customRoleIDListMap.entrySet().iterator();
        CustomRole sRole;
        Map.Entry entry;
        List list = new ArrayList();
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            sRole = (CustomRole) entry.getValue();
            list.add(sRole.clone());
        }
        return list;
    }

    /**
     * 通过自定义角色ID获得角色下面的用户集合
     *
     * @param sRoleId 自定义角色ID
     * @param isTwo 是否是一对多（通过User对应的SRole集合）
     * @return Set 自定义角色下面的用户集合
     */
    public java.util.Set findUserSetBySRoleId(long sRoleId, boolean isTwo) throws CloneNotSupportedException {
        // Both branches resolve each linked name through findUserByUserName, so each name triggers
        // a reload of the user source. With isTwo false each user is wrapped directly without
        // cloning; with isTwo true getSetFromList clones each user first.
        Iterator iterator = getUserNameListBySRoleId(sRoleId).iterator();
        // Names with no cached user are skipped.
        if (!isTwo) {
            Set set = new HashSet();
            while (iterator.hasNext()) {
                User User = findUserByUserName(iterator.next().toString());
                if (User == null) {
                    continue;
                }
                User[] users = new User[1];
                users[0] = User;
                // The class key marks each relation as holding a single User, and its id is the
                // user's id.
                set.add(RelationObject.getInstance(User.getId(), ClassArrayKey.getInstance(new Class[]{User.class}), users, isTwo));
            }
            return set;
        } else {
            List list = new ArrayList();
            while (iterator.hasNext()) {
                User User =findUserByUserName(iterator.next().toString());
                if (User != null) {
                    list.add(User);
                }
            }

            return getSetFromList(list, ClassArrayKey.getInstance(new Class[]{User.class}), isTwo);
        }
    }

    // 通过角色ID获得每个角色ID对应的用户名
    private List getUserNameListBySRoleId(long sRoleId) {
        // A name appears once for each matching link, so duplicate links give duplicate names.
        Iterator iterator = customRoleUserIDMap.entrySet().iterator();
        TableDataSRole_User sRole_user;
        Map.Entry entry;
        List userNameList = new ArrayList();
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            sRole_user = (TableDataSRole_User) entry.getValue();
            if (sRoleId == sRole_user.getsRoleId()) {
                userNameList.add(sRole_user.getUserName());
            }
        }

        return userNameList;
    }

    /**
     * 将用户添加到该自定义角色上
     *
     * @param sRole 自定义角色
     * @param userSet 用户集合
     */
    public void addUsersToSRole(CustomRole sRole, Set userSet) {
        // Users are matched by id against the cached user map, and unknown ids are skipped. Names
        // already linked before the call are skipped too. Each new link takes the next free link
        // id, and the link table is written once at the end.
        Iterator iterator = userSet.iterator();
        User User;
        TableDataUser tdUser;
        List users = getUserNameListBySRoleId(sRole.getId());
        while (iterator.hasNext()) {
            User = (User) iterator.next();
            tdUser = (TableDataUser) tdUser_idListMap.get(new Long(User.getId()));
            // users is read once before the loop and is not updated as links are added inside it.
            if (tdUser != null && !users.contains(tdUser.getUserName())) {
                long id = generateID(customRoleUserIDMap);
                TableDataSRole_User sRole_user = new TableDataSRole_User(id, sRole.getId(), tdUser.getUserName());
                // The new link is put before the next generateID call, so each new link in the
                // same loop gets a distinct id.
                customRoleUserIDMap.put(new Long(sRole_user.getId()), sRole_user);
            }
        }
        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * 将多个用户从该自定义角色上移除
     *
     * @param sRole 自定义角色
     * @param userSet 用户集合
     */
    public void removeUsersFromSRole(CustomRole sRole, Set userSet) {
        // Converts the given users' ids to names first, because links store names. It then
        // collects the links for this role whose name is in that list, removes them, and writes
        // the link table once.
        Iterator iterator = userSet.iterator();
        User User;
        TableDataUser tdUser;
        List userNames = new ArrayList();
        List removeKeyList = new ArrayList();
        Map.Entry entry;

        while (iterator.hasNext()) {
            User = (User) iterator.next();
            tdUser = (TableDataUser) tdUser_idListMap.get(new Long(User.getId()));
            if (tdUser != null) {
                userNames.add(tdUser.getUserName());
            }
        }

        iterator = customRoleUserIDMap.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            // A link matches only when both the role id and the user name agree, so the same
            // user's links to other roles stay.
            if (sRole.getId() == ((TableDataSRole_User) entry.getValue()).getsRoleId()
                    && userNames.contains(((TableDataSRole_User) entry.getValue()).getUserName())) {
                removeKeyList.add(entry.getKey());
            }
        }

        for (Iterator iterator1 = removeKeyList.iterator(); iterator1.hasNext(); customRoleUserIDMap.remove(iterator1.next())) {
            ;
        }

        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * 更新多个用户到该自定义角色上
     *
     * @param sRole 自定义角色
     * @param userSet 用户集合
     */
    public void updateUsersFromSRole(CustomRole sRole, Set userSet){
        // removeUsersFromSRole(sRole) writes nothing, so the single write in addUsersToSRole saves
        // both steps. With every link cleared first, each user in userSet that is known by id gets
        // a new link.
        removeUsersFromSRole(sRole);
        addUsersToSRole(sRole, userSet);
    }

    /**
     * 通过岗位ID获得岗位
     *
     * @param postID 岗位ID
     * @return 岗位
     */
    public Post findPostById(long postID) {
        // Resolves the id through the post map's reverse lookup, so ids of posts not present in
        // the current source give null.
        String post = findPostNameById(postID);
        if (post != null) {
            Post postObj = new Post(postID);
            postObj.setPostname(post);
            return postObj;
        }
        return null;
    }

    /**
     * 获得岗位集合
     *
     * @return 岗位集合
     */
    public java.util.List findAllPost() {
        // Includes the default all-posts entry with id 0, in Hashtable order.
        Iterator iterator = id_postMap.entrySet().iterator();
        List postList = new ArrayList();
        Map.Entry entry;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            Post post = new Post(((Long)entry.getValue()).longValue());
            post.setPostname(entry.getKey().toString());
            postList.add(post);
        }

        return postList;
    }

    /**
     * 通过岗位的名字查询岗位
     *
     * @param postName 岗位名字
     * @return 岗位
     */
    public Post findPostByPostName(String postName) {
        // A direct name lookup. A null postName throws NullPointerException, because Hashtable
        // rejects null keys.
        Long postID = (Long) id_postMap.get(postName);
        if (postID != null) {
            Post post = new Post(postID.longValue());
            post.setPostname(postName);
            return post;
        }
        return null;
    }

    /**
     * 通过部门ID查询该部门
     *
     * @param dpId 部门ID
     * @return 部门
     */
    public Department findDepartmentByID(long dpId) {
        // Builds a new Department holding only the id, the name and a parent of -1, whatever the
        // cached parent is. findDepartmentByDpName returns a clone of the cached department with
        // its loaded parent.
        String dpName = findDpNameById(dpId);
        if (dpName != null) {
            Department dep = new Department(dpId);
            dep.setName(dpName);
            dep.setPid(-1);
            return dep;
        }
        return null;
    }

    /**
     * 获得部门集合
     *
     * @return 部门集合
     */
    public java.util.List findAllDepartment() throws CloneNotSupportedException {
        // Each department, including the default with id 0, is cloned so callers cannot change the
        // cache.
        Iterator iterator = id_dpMap.entrySet().iterator();
        Department dp;
        Map.Entry entry;
        List deplist = new ArrayList();

        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            dp = (Department) entry.getValue();
            deplist.add((Department) dp.clone());
        }
        return deplist;
    }

    /**
     * 通过部门名查询该部门
     *
     * @param dpName 部门名
     * @return 部门
     */
    public Department findDepartmentByDpName(String dpName) throws CloneNotSupportedException {
        // Returns a clone, or null for an unknown name.
        Department dp = (Department) id_dpMap.get(dpName);
        if (dp != null){
            return (Department) dp.clone();
        }
        return null;
    }

    /**
     * 通过部门的ID查询用户和岗位的集合
     *
     * @param depID 部门ID
     * @param m_TF 是否是一对多（通过岗位查找用户）
     * @return Iterator 用户和岗位的集合
     */
    public java.util.Iterator findUserAndPostIterator(long depID, boolean m_TF){
        // An unknown department id gives an empty iterator without scanning users. Otherwise every
        // job of every user is checked, and each job in this department adds a RelationObject
        // pairing the job's Post and the User, keyed by the user's id. m_TF is passed through as
        // the relation flag.
        String dp = findDpNameById(depID);
        Set userAndPostSet = new HashSet();
        if (dp != null) {
            /*遍历所有的项，将符合的放入集合中返回*/
            synchronized (tdUser_idListMap) {
                Iterator iter = tdUser_idListMap.entrySet().iterator();
                Map.Entry entry;

                while (iter.hasNext()) {
                    entry = (Map.Entry) iter.next();
                    TableDataUser tdUser = (TableDataUser)entry.getValue();
                    Iterator jobIterator = tdUser.getJobIterator();
                    while(jobIterator.hasNext()) {
                        Job job = (Job)jobIterator.next();
                        // Matching is by the job's own department id, so a user whose merged jobs
                        // include this department is found even if their first row was elsewhere.
                        if (depID == job.getDepartmentid()) {
                            Post post = findPostById(job.getPostid());
                            User user = tdUser.getUser();
                            // A job whose post id is not in the post map is skipped rather than
                            // added with a null post.
                            if (post == null || user == null){
                                continue;
                            }

                            DAOBean[] beans = new DAOBean[2];
                            beans[0] = post;
                            beans[1] = user;
                            userAndPostSet.add(RelationObject.getInstance(tdUser.getId()
                                    , ClassArrayKey.getInstance(new Class[]{Post.class
                                            , User.class}), beans, m_TF));
                        }
                    }
                }
            }
        }
        return userAndPostSet.iterator();
    }

    /**
     * 存储任务
     */
    public void saveTask(TaskInfoUser taskInfoUser) {
        long taskID = generateID(tdTask_idMap);
        // The id is set on the caller's object before the user check, so an unknown user still
        // leaves the object with an id even though nothing is stored.
        taskInfoUser.setId(taskID);
        User user = findUserByUserId(taskInfoUser.getUserID());
        if (user != null) {
            // The task is stored under the user's name, and readers translate that name back to
            // the current user id.
            TableDataTask tableDataTask = new TableDataTask(user.getUsername(), taskInfoUser);
            tdTask_idMap.put(new Long(taskID), tableDataTask);
            TableDataDAOControl.getInstance().writeTaskMap(tdTask_idMap.entrySet().iterator());
        }
    }

    /**
     * 根据任务Id查找任务列表
     *
     * @param taskID 任务Id
     */
    public List findTaskByTaskId(long taskID) {
        Iterator iter = tdTask_idMap.entrySet().iterator();
        Map.Entry entry;
        List list = new ArrayList();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            TableDataTask tableDataTask = (TableDataTask) entry.getValue();
            // Matches the task info id, not the cache key. Several cache entries can share one
            // task info id, one for each user.
            if (taskID == tableDataTask.getTaskInfoId()) {
                // Tasks whose owner name no longer resolves to a user are left out of the result.
                User user = findUserByUserName(tableDataTask.getUserName());
                if (user == null) {
                    continue;
                }

                list.add(tableDataTask.getTaskInfoUser(user.getId()));
            }
        }

        return list;
    }

    /**
     * 根据用户Id查找任务列表
     *
     * @param userID 用户Id
     * @return List 任务列表
     */
    public java.util.List findTaskByUserId(long userID){
        Iterator iter = tdTask_idMap.entrySet().iterator();

        Map.Entry entry;
        List list = new ArrayList();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            TableDataTask tableDataTask = (TableDataTask) entry.getValue();
            User user = findUserByUserId(userID);
            if (user == null){
                continue;
            }

            // The owner is matched by name, because the cache stores task owners by user name
            // rather than id.
            if (ComparatorUtils.equals(user.getUsername(), tableDataTask.getUserName())) {
                list.add(tableDataTask.getTaskInfoUser(userID));
            }
        }

        return list;
    }

    /**
     * 查找所有任务
     * @return List 任务集合
     */
    public List findAllTask() {
        Iterator iter = tdTask_idMap.entrySet().iterator();
        Map.Entry entry;
        List list = new ArrayList();

        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            TableDataTask tableDataTask = (TableDataTask) entry.getValue();
            // The user is resolved by name for each task, which reloads the user source once per
            // task.
            User user = findUserByUserName(tableDataTask.getUserName());
            if (user == null){
                continue;
            }

            list.add(tableDataTask.getTaskInfoUser(user.getId()));
        }

        return list;
    }

    /**
     * 存储收藏的模块或是报表到收藏夹
     * @param favoriteNode
     */
    public void saveFavoriteNode(FavoriteNode favoriteNode){
        // Follows the same flow as saveTask. The id is set on the node before the owner check, and
        // the favorite is stored by user name before the whole favorite map is written.
        long favoriteID = generateID(tdFavorite_idMap);
        favoriteNode.setId(favoriteID);
        User user = findUserByUserId(favoriteNode.getUserId());
        if (user != null) {
            TableDataFavoriteNode tableDataFavoriteNode = new TableDataFavoriteNode(user.getUsername(), favoriteNode);
            tdFavorite_idMap.put(new Long(favoriteID), tableDataFavoriteNode);
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet().iterator());
        }
    }

    /**
     * 根据TaskId删除任务
     * @param taskId
     */
    public void removeTask(long taskId){
        // The key is the cache id, not the task info id that findTaskByTaskId matches. The task
        // map is written even when the key was absent.
        tdTask_idMap.remove(new Long(taskId));
        TableDataDAOControl.getInstance().writeTaskMap(tdTask_idMap.entrySet().iterator());
    }

    /**
     * 根据id查找收藏夹FavoriteNode
     * @param id 收藏夹Id
     * @return FavoriteNode
     */
    public FavoriteNode findFavoriteById(long id){
        // An unknown id, or an owner name that is no longer a cached user, returns null. The node
        // is rebuilt with the owner's current id.
        TableDataFavoriteNode tableDataFavoriteNode = (TableDataFavoriteNode) tdFavorite_idMap.get(new Long(id));
        if (tableDataFavoriteNode != null) {
            TableDataUser tableDataUser = (TableDataUser) tdUser_NameListMap.get(tableDataFavoriteNode.getUserName());
            if (tableDataUser != null) {
                return tableDataFavoriteNode.getFavoriteNode(tableDataUser.getId());
            }
        }
        return null;
    }

    /**
     * 根据userid删除收藏夹
     * @param favoriteNode
     */
    public void deleteFavoriteNode(FavoriteNode favoriteNode){
        // Removes every favorite of the given user with the same entry id, whatever its type. An
        // unknown user removes nothing, but the favorite map is still written.
        List idlist = new ArrayList();
        Iterator iter = tdFavorite_idMap.entrySet().iterator();
        Map.Entry entry;
        TableDataFavoriteNode tdFavoriteNode;

        TableDataUser tdUser = (TableDataUser) tdUser_idListMap.get(new Long(favoriteNode.getUserId()));
        if (tdUser != null) {
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                tdFavoriteNode = (TableDataFavoriteNode) entry.getValue();
                if (tdUser.getUserName().equals(tdFavoriteNode.getUserName())
                        && favoriteNode.getEntryid() == tdFavoriteNode.getEntryid()) {
                    idlist.add(entry.getKey());
                }
            }
        }
        // The keys were gathered first, so removing them here does not disturb the earlier
        // iteration. The removal is done in the loop's update clause.
        for (Iterator iterator = idlist.iterator(); iterator.hasNext(); tdFavorite_idMap.remove(iterator.next())) {
            ;
        }

        TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet().iterator());
    }

    /**
     * 根据用户ID查找收藏列表
     * @param userId
     * @return List
     */
    public List findFavoriteNodes(long userId) {
        // An unknown user id gives an empty list. Each matching favorite is rebuilt with the
        // requested user id.
        TableDataUser tdUser = (TableDataUser) tdUser_idListMap.get(new Long(userId));
        Iterator iter = tdFavorite_idMap.entrySet().iterator();
        Map.Entry entry;
        TableDataFavoriteNode tdFavoriteNode;
        List list = new ArrayList();

        if (tdUser != null) {
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                tdFavoriteNode = (TableDataFavoriteNode) entry.getValue();
                if (tdUser.getUserName().equals(tdFavoriteNode.getUserName())) {
                    list.add(tdFavoriteNode.getFavoriteNode(userId));
                }
            }
        }

        return list;
    }

    /**
     * 根据userid,type,id删除收藏夹
     * @param userId
     * @param type
     * @param id
     */
    public void deleteFavoriteNode(long userId, int type, long id) {
        // Unlike the other overload, the type must also match. For an unknown user nothing is
        // removed or written.
        TableDataUser tdUser = (TableDataUser) tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            Iterator iter = tdFavorite_idMap.entrySet().iterator();

            Map.Entry entry;
            TableDataFavoriteNode tdFavoriteNode;

            List idlist = new ArrayList();
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                tdFavoriteNode = (TableDataFavoriteNode) entry.getValue();
                if (tdUser.getUserName().equals(tdFavoriteNode.getUserName())
                        && id == tdFavoriteNode.getEntryid()
                        && tdFavoriteNode.getType() == type) {
                    idlist.add(entry.getKey());
                }
            }
            for (Iterator iterator = idlist.iterator(); iterator.hasNext(); tdFavorite_idMap.remove(iterator.next())) {
                ;
            }

            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet().iterator());
        }
    }

    /**
     * 根据用户Id存储即席分析
     * @param adhocReportNode
     */
    public void saveADHOCReportNode(ADHOCReportNode adhocReportNode) {
        // The owner must be a cached user. Otherwise no id is set and nothing is stored, unlike
        // saveTask, which sets the id first.
        long userId = adhocReportNode.getUserId();
        TableDataUser tdUser = (TableDataUser) tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            long id = generateID(tdADHOCReport_idMap);
            adhocReportNode.setId(id);
            TableDataADHOCReportNode tableDataADHOCReportNode = new TableDataADHOCReportNode(tdUser.getUserName(), adhocReportNode);
            tdADHOCReport_idMap.put(new Long(id), tableDataADHOCReportNode);
            TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(tdADHOCReport_idMap.entrySet().iterator());
        }
    }

    /**
     * 根据用户Id查找即席分析列表
     * @param userId
     * @return List 即席分析列表
     */
    public List findADHOCReportNodeByUserId(long userId) {
        // Matches ad hoc reports by the owner's name, then rebuilds each one with the requested
        // user id.
        List list = new ArrayList();
        TableDataUser tdUser = (TableDataUser) tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            Iterator iter = tdADHOCReport_idMap.entrySet().iterator();
            Map.Entry entry;
            TableDataADHOCReportNode tableDataADHOCReportNode;

            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                tableDataADHOCReportNode = (TableDataADHOCReportNode) entry.getValue();
                if (tdUser.getUserName().equals(tableDataADHOCReportNode.getUserName())) {
                    list.add(tableDataADHOCReportNode.getADHOCReportNode(userId));
                }
            }
        }

        return list;
    }

    /**
     * 根据即席分析Id查找即席分析
     * @param id
     * @return ADHOCReportNode
     */
    public ADHOCReportNode findADHOCReportNodeById(long id){
        // The owner is resolved by name. A report whose owner is no longer cached is treated as
        // missing and null is returned.
        TableDataADHOCReportNode tableDataADHOCReportNode = (TableDataADHOCReportNode) tdADHOCReport_idMap.get(new Long(id));
        TableDataUser tableDataUser = tableDataADHOCReportNode == null ? null
                : (TableDataUser) tdUser_NameListMap.get(tableDataADHOCReportNode.getUserName());
        if (tableDataADHOCReportNode != null && tableDataUser != null) {
            return tableDataADHOCReportNode.getADHOCReportNode(tableDataUser.getId());
        }
        return null;
    }

    /**
     * 根据即席分析Id，删除即席分析
     */
    public void deleteADHOCReportNodeById(long id) {
        // Removes by cache id and writes the whole ad hoc map, even when the id was not present.
        tdADHOCReport_idMap.remove(new Long(id));
        TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(tdADHOCReport_idMap.entrySet().iterator());
    }

    /**
     * 根据用户Id存储或更新BI报表，id小于0时生成新id
     * @param biReportNode
     */
    public void saveOrUpdateBIReportNode(BIReportNode biReportNode) {
        long userId = biReportNode.getUserId();
        TableDataUser tdUser = (TableDataUser) tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            // An id of zero or more overwrites the entry with that key, including 0, which
            // generateID never produces. A negative id gets the smallest free key; for example, -1
            // with keys {1, 2} becomes 3.
            long id = biReportNode.getId() < 0L ? generateID(tdBIReport_idMap) : biReportNode.getId();
            biReportNode.setId(id);
            // The record is stored under the owner's user name, and the caller's node is left
            // holding the final id.
            TableDataBIReportNode tableDataBIReportNode = new TableDataBIReportNode(tdUser.getUserName(), biReportNode);
            tdBIReport_idMap.put(new Long(id), tableDataBIReportNode);
            TableDataDAOControl.getInstance().writeTableDataBIReportMap(tdBIReport_idMap.entrySet().iterator());
        }
    }

    /**
     * 根据用户Id查找BI报表列表
     * @param userId
     * @return List BI报表列表
     */
    public List findBIReportNodeByUserId(long userId) {
        // Works like the ad hoc version: reports are matched by owner name and rebuilt with the
        // requested user id.
        List list = new ArrayList();
        TableDataUser tdUser = (TableDataUser) tdUser_idListMap.get(new Long(userId));
        if (tdUser != null) {
            Iterator iter = tdBIReport_idMap.entrySet().iterator();
            Map.Entry entry;
            TableDataBIReportNode tableDataBIReportNode;

            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                tableDataBIReportNode = (TableDataBIReportNode) entry.getValue();
                if (tdUser.getUserName().equals(tableDataBIReportNode.getUserName())) {
                    list.add(tableDataBIReportNode.getBIReportNode(userId));
                }
            }
        }

        return list;
    }

    /**
     * 根据报表名查找BI报表，同名报表不止一个时返回null
     * @param reportName
     * @return BIReportNode
     */
    public BIReportNode findBIReportNodeByName(String reportName) {
        // Scans every BI report for an exact name match through ComparatorUtils.equals. A match
        // whose owner is not cached leaves the result unset, so it does not count toward the
        // single-match check.
        BIReportNode biReportNode = null;
        Iterator iter = tdBIReport_idMap.entrySet().iterator();
        Map.Entry entry;
        TableDataBIReportNode tableDataBIReportNode;

        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            tableDataBIReportNode = (TableDataBIReportNode) entry.getValue();
            if (ComparatorUtils.equals(reportName, tableDataBIReportNode.getReportName())) {
                // A second resolved match returns null at once, which is how duplicate names yield
                // null.
                if (biReportNode != null) {
                    return null;
                }
                TableDataUser tableDataUser = (TableDataUser) tdUser_NameListMap.get(tableDataBIReportNode.getUserName());
                if (tableDataBIReportNode != null && tableDataUser != null) {
                    biReportNode = tableDataBIReportNode.getBIReportNode(tableDataUser.getId());
                }
            }
        }
        return biReportNode;
    }

    /**
     * 根据BI报表Id查找BI报表
     * @param id
     * @return BIReportNode
     */
    public BIReportNode findBIReportNodeById(long id) {
        // Same rule as the ad hoc lookup by id: a missing report or missing owner gives null.
        TableDataBIReportNode tableDataBIReportNode = (TableDataBIReportNode) tdBIReport_idMap.get(new Long(id));
        TableDataUser tableDataUser = tableDataBIReportNode == null ? null
                : (TableDataUser) tdUser_NameListMap.get(tableDataBIReportNode.getUserName());
        if (tableDataBIReportNode != null && tableDataUser != null) {
            return tableDataBIReportNode.getBIReportNode(tableDataUser.getId());
        }
        return null;
    }

    /**
     * 根据BI报表Id，删除BI报表
     */
    public void deleteBIReportNodeById(long id) {
        // Removes by id and writes the whole BI report map.
        tdBIReport_idMap.remove(new Long(id));
        TableDataDAOControl.getInstance().writeTableDataBIReportMap(tdBIReport_idMap.entrySet().iterator());
    }

    /**
     * 根据模版和用户存储模版得共享信息
     * @param templateId 共享模版id
     * @param userIds 以这个id重新设置他的共享目标
     */
    public void resetSharedByReportIdAndUsers(long templateId, long[] userIds) {
        // Makes the template's shares match userIds. Existing shares for users in the array are
        // kept, and those users are taken off the to-add list. Shares for users not in the array
        // are removed, and the users left over get new shares. For example, shares to users {1, 2}
        // with userIds {2, 3} drop user 1, keep 2 and add 3.
        long[] needAddUserNames = userIds;

        Iterator iter = tdBISharedReport_idMap.entrySet().iterator();
        Map.Entry entry;
        TableDataBISharedReportNode bisharedNode = null;

        //此次模版id与原来的一样的nodes 有可以删除的，有些用户没有了，也有可能更新的
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            bisharedNode = (TableDataBISharedReportNode) entry.getValue();

            //是否被包含 要进行加或删除
            if (bisharedNode.getTemplateId() == templateId) {
                // Each kept share takes one occurrence of its user off the list, so only users
                // without a share remain.
                int contains = ArrayUtils.indexOf(needAddUserNames, bisharedNode.getUserId());
                if (contains >= 0) {
                    needAddUserNames = ArrayUtils.remove(needAddUserNames, contains);
                } else {
                    // Removing through the iterator itself keeps the iteration valid while entries
                    // are dropped.
                    iter.remove();
                }
            }
        }

        for (int i = 0; i < needAddUserNames.length; i++) {
            // Each new share is put before the next generateID call, so shares added in the same
            // loop get distinct ids.
            TableDataBISharedReportNode shareNode = new TableDataBISharedReportNode(generateID(tdBISharedReport_idMap));
            shareNode.setTemplateId(templateId);
            shareNode.setUserId(needAddUserNames[i]);

            tdBISharedReport_idMap.put(new Long(shareNode.getId()), shareNode);
        }
    }

    /**
     * 按TemplateId查找缓存中的User
     */
    public User[] findUsersAccessableOfTemplateId(long tempalteId){
        // Users whose id no longer resolves are skipped. The result is an empty array when the
        // template has no shares.
        Iterator iter = tdBISharedReport_idMap.entrySet().iterator();
        Map.Entry entry;
        TableDataBISharedReportNode bisharedNode;
        List accessUsers = new ArrayList();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            bisharedNode = (TableDataBISharedReportNode) entry.getValue();
            if (bisharedNode.getTemplateId() == tempalteId) {
                User user = findUserByUserId(bisharedNode.getUserId());
                if (user != null) {
                    accessUsers.add(user);
                }
            }
        }
        return (User[]) accessUsers.toArray(new User[accessUsers.size()]);
    }

    /**
     * 按UserId查找TemplateId
     */
    public long[] findTemplateIdsAccessable4UserId(long userId){
        // The array grows by one for each matching share, and a template shared to this user more
        // than once appears more than once.
        long[] templateIds = new long[0];
        Iterator iter = tdBISharedReport_idMap.entrySet().iterator();
        Map.Entry entry;
        TableDataBISharedReportNode bisharedNode;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            bisharedNode = (TableDataBISharedReportNode) entry.getValue();

            if (bisharedNode.getUserId() == userId) {
                templateIds = ArrayUtils.add(templateIds, bisharedNode.getTemplateId());
            }
        }
        return templateIds;
    }

    /**
     * 存储公司角色到数据库
     * @param role
     */
    public void saveJRole(CompanyRole role){
        // Department and post ids are turned into names first. If either is unknown the method
        // returns silently, without assigning an id or writing.
        String dpName = findDpNameById(role.getDepartmentId());
        String postName = findPostNameById(role.getPostId());

        if (dpName != null && postName != null) {
            Iterator iter = companyRoleIDListMap.entrySet().iterator();
            Map.Entry entry;
            TableDataJRole tdJRole;

            boolean add = true;
            while (iter.hasNext()) {
                entry = (Map.Entry) iter.next();
                tdJRole = (TableDataJRole) entry.getValue();
                // The loop keeps scanning after a match, but any department and post pair already
                // held by a role makes the save fail.
                if (dpName.equals(tdJRole.getDpName()) && postName.equals(tdJRole.getPostName())) {
                    add =false;
                }
            }

            if (add) {
                long id = generateID(companyRoleIDListMap);
                role.setId(id);
                tdJRole = new TableDataJRole(id);
                tdJRole.setDpName(dpName);
                tdJRole.setPostName(postName);
                tdJRole.setDescription(role.getDescription());

                companyRoleIDListMap.put(new Long(id), tdJRole);
                TableDataDAOControl.getInstance().writeJRoleTableData(companyRoleIDListMap.entrySet().iterator());
            } else {
                // DAOException is thrown without a throws clause, so it is unchecked and reaches
                // callers without a declared exception.
                throw new DAOException("repeat");
            }
        }
    }

    /**
     * 删除公司角色并从缓存和表中清除
     * @param roleId
     * @return 是否删除成功
     */
    public boolean deleteJRoleById(long roleId) {
        // Only the role itself is removed. Its privileges in the company privilege maps are left
        // alone, and true is returned in every case.
        companyRoleIDListMap.remove(new Long(roleId));
        TableDataDAOControl.getInstance().writeJRoleTableData(companyRoleIDListMap.entrySet().iterator());
        return true;
    }

    /**
     * 更新JRole对应的部门和岗位
     * @param roleId       CompanyRole的id
     * @param dep          需要归属的部门
     * @param post         需要归属的岗位
     * @return             是修改成功
     */
    public boolean updateJRole(long roleId, Department dep, Post post) {
        // 要保证这个Role可以修改
        TableDataJRole jRole = (TableDataJRole)companyRoleIDListMap.get(new Long(roleId));
        // dep and post must be non-null, since their ids are read before any check. The
        // description is left unchanged.
        String dpName = findDpNameById(dep.getId());
        String postName = findPostNameById(post.getId());
        if (jRole != null && dpName != null && postName != null) {
            jRole.setDpName(dpName);
            jRole.setPostName(postName);
            TableDataDAOControl.getInstance().writeJRoleTableData(companyRoleIDListMap.entrySet().iterator());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据CompanyRoleID查找公司角色
     * @param companyRoleId
     * @return  公司角色
     */
    public CompanyRole findJRoleByCompanyRoleID(long companyRoleId) {
        // Returns a newly built CompanyRole, or null when the id is unknown or its department or
        // post no longer resolves.
        return getJRoleByTdJRole((TableDataJRole)companyRoleIDListMap.get(new Long(companyRoleId)));
    }

    /**
     * Resolves the stored department and post names against the current maps. If either name
     * vanished after a reload, the role is reported as null, and the list methods leave it out.
     */
    private CompanyRole getJRoleByTdJRole(TableDataJRole tdJRole) {
        if (tdJRole != null) {
            Department dep = (Department)id_dpMap.get(tdJRole.getDpName());
            // Post ids live in the post map itself, while department ids come from the Department
            // objects.
            Long postId = (Long)id_postMap.get(tdJRole.getPostName());
            if (dep != null && postId != null) {
                CompanyRole role = new CompanyRole(tdJRole.getId());
                role.setDepartmentId(dep.getId());
                role.setPostId(postId.longValue());
                role.setDescription(tdJRole.getDescription());
                return role;
            }
        }
        return null;
    }

    /**
     * 查找所有公司角色
     * @return CompanyRole集合
     */
    public List findAllJRole(){
        // Roles whose department or post cannot be resolved are left out, so the list can be
        // shorter than the role map.
        Iterator iter = companyRoleIDListMap.entrySet().iterator();
        Map.Entry entry;
        TableDataJRole tdJRole;

        List jroleList = new ArrayList();
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            tdJRole = (TableDataJRole) entry.getValue();
            CompanyRole role = getJRoleByTdJRole(tdJRole);
            if (role != null) {
                jroleList.add(role);
            }
        }
        return jroleList;
    }

    /**
     * 根据用户岗位，查找公司角色
     * @param post
     * @return List 公司角色集合
     */
    public List findJRoleByPost(Post post) {
        // Only the post's id is read. It is turned into a name and compared with each role's
        // stored post name.
        List list = new ArrayList();
        if (post != null) {
            String postName = findPostNameById(post.getId());
            if (postName != null) {
                Iterator iter = companyRoleIDListMap.entrySet().iterator();
                Map.Entry entry;

                TableDataJRole tdJRole;
                while (iter.hasNext()) {
                    entry = (Map.Entry) iter.next();
                    tdJRole = (TableDataJRole) entry.getValue();
                    if (postName.equals(tdJRole.getPostName())) {
                        CompanyRole role = getJRoleByTdJRole(tdJRole);
                        if (role != null) {
                            list.add(role);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据用户部门查找角色
     * @param dep
     * @return List 公司角色集合
     */
    public List findJRoleByDepartment(Department dep) {
        // Works like findJRoleByPost, but matches on the department name taken from dep's id.
        List list = new ArrayList();
        if (dep != null) {
            String depName = findDpNameById(dep.getId());
            if (depName != null) {
                Iterator iter = companyRoleIDListMap.entrySet().iterator();
                Map.Entry entry;
                TableDataJRole tdJRole;
                while (iter.hasNext()) {
                    entry = (Map.Entry)iter.next();
                    tdJRole = (TableDataJRole)entry.getValue();
                    if (depName.equals(tdJRole.getDpName())) {
                        CompanyRole role = getJRoleByTdJRole(tdJRole);
                        if (role != null) {
                            list.add(role);
                        }
                    }
                }
            }
        }
        return list;

    }

    /**
     * 根据用户岗位部门查找角色
     * @param postId
     * @param departMentIds
     * @return List 公司角色集合
     */
    public List findJRoleByPostAndDepartment(Long postId, Long[] departMentIds) {
        // postId must be non-null. The roles for that post are kept only if their department id is
        // in the array. For example, roles at (department 1, post 5) and (department 2, post 5)
        // with ids {2} keep only the second, and an empty array gives an empty list.
        List list = findJRoleByPost(new Post(postId.longValue()));
        Iterator iter = list.iterator();
        List resultList = new ArrayList();
        while (iter.hasNext()) {
            CompanyRole role = (CompanyRole) iter.next();
            boolean add = false;
            for (int i = 0, count = departMentIds.length; i < count; i++) {
                // The loop stops at the first matching department, so each role is added at most
                // once.
                if (role.getDepartmentId() == departMentIds[i].longValue()) {
                    add = true;
                    break;
                }
            }
            if (add) {
                resultList.add(role);
            }
        }
        return resultList;
    }

    /**
     * 根据公司id查找权限
     * @param id
     * @return
     */
    public Set findEntryPrivilegesByJRoleId(long id) {
        return getEntryPrivilegeByRoleId(companyRolePrivilegeIDMap.entrySet().iterator(), id);
    }

    /**
     * 根据自定义角色id查找权限
     * @param id
     * @return
     */
    public Set findEntryPrivilegesBySRoleId(long id) {
        return getEntryPrivilegeByRoleId(customRolePrivilegeIDMap.entrySet().iterator(), id);
    }

    /**
     * Returns the cached privilege objects themselves, not clones, for every entry whose role id
     * matches.
     */
    private Set getEntryPrivilegeByRoleId(Iterator iter, long id) {
        Set privilegeSet = new HashSet();
        while (iter.hasNext()) {
            RoleEntryPrivilege privilege = (RoleEntryPrivilege) ((Map.Entry)iter.next()).getValue();
            if (privilege.getRoleId() == id) {
                privilegeSet.add(privilege);
            }
        }
        return privilegeSet;
    }

    /**
     * 根据公司角色ID查找模块权限
     * @param id
     * @return
     */
    public Set findModulePrivilegesByJRoleId(long id) throws CloneNotSupportedException {
        return getModulePrivilegeByRoldId(companyRoleModuleIDMap.entrySet().iterator(), id);
    }

    /**
     * 根据自定义角色ID查找模块权限
     * @param id
     * @return
     */
    public Set findModulePrivilegesBySRoleId(long id) throws CloneNotSupportedException {
        return getModulePrivilegeByRoldId(customRoleModuleIDMap.entrySet().iterator(), id);
    }

    /**
     * Keeps only each privilege's entry id, wrapped in a new Module; the type is ignored.
     * getSetFromList then clones each module into a RelationObject.
     */
    private Set getModulePrivilegeByRoldId(Iterator iter, long id) throws CloneNotSupportedException {
        List list = new ArrayList();
        while (iter.hasNext()) {
            RoleEntryPrivilege privilege = (RoleEntryPrivilege) ((Map.Entry)iter.next()).getValue();
            if (privilege.getRoleId() == id) {
                list.add(new Module(privilege.getEntryid()));
            }
        }
        return getSetFromList(list, ClassArrayKey.getInstance(new Class[]{Module.class}), false);
    }

    /**
     * 查找公司角色平台权限
     * @param id
     * @param plateName
     * @return
     * @throws CloneNotSupportedException
     */
    public Set findPrivilegesByCompanyRoleIDWithPlateName(long id, String plateName) throws CloneNotSupportedException {
        // An unknown plate name gives an empty set instead of null.
        Map plateMap = companyRolePlateIDMap.get(plateName);
        if (plateMap == null) {
            return new HashSet();
        }

        return getPrivilegesByRoleIdWithPlateName(plateMap.entrySet().iterator(), id, plateName);
    }

    /**
     * 查找自定义角色平台权限
     * @param id
     * @param plateName
     * @return
     * @throws CloneNotSupportedException
     */
    public Set findPrivilegesByCustomRoleIDWithPlateName(long id, String plateName) throws CloneNotSupportedException {
        Map plateMap = customRolePlateIDMap.get(plateName);
        if (plateMap == null) {
            return new HashSet();
        }
        return getPrivilegesByRoleIdWithPlateName(plateMap.entrySet().iterator(), id, plateName);
    }

    /**
     * PlateFactory turns each matching entry id into that plate's privilege object and supplies
     * the relation class for the result set.
     */
    private Set getPrivilegesByRoleIdWithPlateName(Iterator iter, long id, String plateName) throws CloneNotSupportedException {
        List list = new ArrayList();
        while (iter.hasNext()) {
            RoleEntryPrivilege privilege = (RoleEntryPrivilege) ((Map.Entry)iter.next()).getValue();
            if (privilege.getRoleId() == id) {
                list.add(PlateFactory.createPrivilegeObject4Plate(privilege.getEntryid(),plateName));
            }
        }
        return getSetFromList(list, ClassArrayKey.getInstance(new Class[]{PlateFactory.getRelationClassWithPlateName(plateName)}), false);
    }

    /**
     * 修改公司权限
     * @param id
     * @param addList
     * @param removeList
     * @return
     */
    public boolean updateJRoleEntryPrivileges(long id, List addList, List removeList){
        // An unknown company role makes updateRoleEntryPrivileges return false without changing
        // anything.
        CompanyRole jRole = findJRoleByCompanyRoleID(id);
        return updateRoleEntryPrivileges(jRole, addList, removeList, companyRolePrivilegeIDMap, true);
    }

    /**
     * 修改自定义权限
     * @param id
     * @param addList
     * @param removeList
     * @return
     */
    public boolean updateSRoleEntryPrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        // The clone from findSRoleBySRoleID is used only for its id and its null check.
        CustomRole sRole = findSRoleBySRoleID(id);
        return updateRoleEntryPrivileges(sRole, addList, removeList, customRolePrivilegeIDMap, false);
    }

    /**
     * Adds first, then removes, so an entry listed in both lists ends up removed, along with any
     * matching entry that existed before. For example, adding and removing type 1 and id 9 leaves
     * no such privilege for the role. Removal matches both entry id and type, and only this role's
     * entries. The whole map is then written by the writer that isJRole selects.
     */
    private boolean updateRoleEntryPrivileges(DAOBean bean, List addList, List removeList, Map map, boolean isJRole) {
        /*只有当这个对象存在时，才能修改*/
        if (bean != null) {
            if (addList != null && addList.size() > 0) {
                Iterator iter = addList.iterator();
                EntryTypeAndID entry;
                while (iter.hasNext()) {
                    entry = (EntryTypeAndID)iter.next();
                    // Each new privilege takes the smallest free key in the target map and is put
                    // before the next call, so keys stay distinct within one batch.
                    long roleId = generateID(map);
                    RoleEntryPrivilege privilege = isJRole ?
                            (RoleEntryPrivilege)new CompanyRoleEntryPrivilege(roleId) : new CustomRoleEntryPrivilege(roleId);
                    privilege.setEntryid(entry.getId());
                    privilege.setRoleId(bean.getId());
                    privilege.setType(entry.getType());
                    map.put(new Long(roleId), privilege);
                }
            }

            if (removeList != null && removeList.size() > 0) {
                Iterator iter = map.entrySet().iterator();
                Map.Entry mapEntry;
                RoleEntryPrivilege entryPrivilege;
                List removeId = new ArrayList();
                EntryTypeAndID typeAndID;
                while (iter.hasNext()) {
                    mapEntry = (Map.Entry)iter.next();
                    entryPrivilege = (RoleEntryPrivilege)mapEntry.getValue();
                    if (entryPrivilege.getRoleId() == bean.getId()) {
                        Iterator iterator = removeList.iterator();
                        while (iterator.hasNext()) {
                            typeAndID = (EntryTypeAndID)iterator.next();
                            // An entry is removed only when both its entry id and its type match
                            // an item in removeList.
                            if (typeAndID.getId() == entryPrivilege.getEntryid()
                                    && typeAndID.getType() == entryPrivilege.getType()) {
                                removeId.add(mapEntry.getKey());
                                break;
                            }
                        }
                    }
                }

                Iterator iterator = removeId.iterator();
                while (iterator.hasNext()) {
                    // Keys are removed after the scan, because removing during the entry-set
                    // iteration would break the iterator.
                    map.remove(iterator.next());
                }
            }

            if (isJRole){
                TableDataDAOControl.getInstance().writeJRoleEnrtyPrivilegeTableData(map.entrySet().iterator());
            }else {
                TableDataDAOControl.getInstance().writeSRoleEnrtyPrivilegeTableData(map.entrySet().iterator());
            }

            return true;
        }
        return false;
    }

    /**
     * 修改公司角色模块权限
     * @param id
     * @param addList
     * @param removeList
     * @return
     */
    public boolean updateJRoleModulePrivileges(long id, List addList, List removeList) {
        // The write happens only when the helper returns true, which for this map means the role
        // exists.
        CompanyRole jRole = findJRoleByCompanyRoleID(id);

        if (updateRoleModuleAndPlatesPrivileges(jRole, addList, removeList, companyRoleModuleIDMap, true)) {
            TableDataDAOControl.getInstance().writeJRole_ModulePrivilegeTableData(companyRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    /**
     * 修改自定义角色模块权限
     * @param id
     * @param addList
     * @param removeList
     * @return
     * @throws java.lang.CloneNotSupportedException
     */
    public boolean updateSRoleModulePrivileges(long id, List addList, List removeList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(id);
        if (updateRoleModuleAndPlatesPrivileges(sRole, addList, removeList, customRoleModuleIDMap, true)) {
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(customRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    /**
     * Unlike updateRoleEntryPrivileges, both lists hold Long entry ids, not EntryTypeAndID. A null
     * bean returns false, and a null map returns true with nothing changed. Adds run before
     * removes, and the caller does the writing.
     */
    private boolean updateRoleModuleAndPlatesPrivileges(DAOBean bean, List addList, List removeList, Map map, boolean isJRole) {
        if (bean == null) {
            return false;    
        }
        if (map == null) {
            return true;
        }

        if (addList != null && addList.size() > 0) {
            Iterator iter = addList.iterator();
            Long entryId;
            while (iter.hasNext()) {
                entryId = (Long)iter.next();
                long roleId = generateID(map);
                RoleEntryPrivilege privilege = isJRole ?
                        (RoleEntryPrivilege) new CompanyRoleEntryPrivilege(roleId) : new CustomRoleEntryPrivilege(roleId);
                privilege.setEntryid(entryId.longValue());
                privilege.setRoleId(bean.getId());
                // Module and plate privileges carry no entry type, so new ones are stored with
                // type -1.
                privilege.setType(-1);
                map.put(new Long(roleId), privilege);
            }
        }

        if (removeList != null && removeList.size() > 0) {
            Iterator iter = map.entrySet().iterator();
            Map.Entry mapEntry;
            RoleEntryPrivilege entryPrivilege;
            List removeId = new ArrayList();
            Long id;
            while (iter.hasNext()) {
                mapEntry = (Map.Entry)iter.next();
                entryPrivilege = (RoleEntryPrivilege)mapEntry.getValue();
                if (entryPrivilege.getRoleId() == bean.getId()) {
                    Iterator iterator = removeList.iterator();
                    while (iterator.hasNext()) {
                        id = (Long)iterator.next();
                        // Removal matches on entry id alone, whatever type the stored privilege
                        // has.
                        if (id.longValue() == entryPrivilege.getEntryid()) {
                            removeId.add(mapEntry.getKey());
                            break;
                        }
                    }
                }
            }

            Iterator iterator = removeId.iterator();
            while (iterator.hasNext()) {
                map.remove(iterator.next());
            }
        }
        return true;
    }

    /**
     * 修改公司角色平台权限
     * @param id
     * @param addList
     * @param removeList
     * @param plateName
     * @return
     */
    public boolean updateCompanyRolePlatePrivileges(long id, List addList,
                                                    List removeList, String plateName) {
        // An unknown plate returns true without changing or writing anything. An unknown role
        // makes the helper return false, and nothing is written.
        CompanyRole jRole = findJRoleByCompanyRoleID(id);
        Map map = companyRolePlateIDMap.get(plateName);
        if (map == null) {
            return true;
        }
        if (updateRoleModuleAndPlatesPrivileges(jRole, addList, removeList, map, true)) {
            TableDataDAOControl.getInstance().writeJRole_PlatePrivilegeTableData(map.entrySet().iterator(), plateName);
            return true;
        }
        return false;
    }

    /**
     * 修改自定义角色平台权限
     * @param id
     * @param addList
     * @param removeList
     * @param plateName
     * @return
     * @throws java.lang.CloneNotSupportedException
     */
    public boolean updateCustomRolePlatePrivileges(long id, List addList,
                                                   List removeList, String plateName) throws CloneNotSupportedException {
        // Same flow as the company version, using the custom role plate map and its writer.
        CustomRole sRole = findSRoleBySRoleID(id);
        Map map = customRolePlateIDMap.get(plateName);
        if (map == null) {
            return true;
        }
        if (updateRoleModuleAndPlatesPrivileges(sRole, addList, removeList, map, true)) {
            TableDataDAOControl.getInstance().writeSRole_PlatePrivilegeTableData(map.entrySet().iterator(), plateName);
            return true;
        }
        return false;
    }
}
