/*
 * Provides user lookups over the shared TableDataSyncDB store. It also checks passwords, builds a
 * user's department and post jobs, filters users by department and post, and assigns custom roles.
 * Creating, deleting and editing users and changing jobs are not supported and throw
 * UnsupportedOperationException. Custom roles are keyed by username in the store, so methods that
 * take a user id first resolve the User through findByID. Role assignment persists FSConfig
 * through the current environment only when the store reports success.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.web.FSConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 提供用户操作的类。
 *
 */
public class TableDataUserDAO implements UserDAO {

    /**
     * Lazily created shared instance; it stays null until getInstance first runs.
     */
    private static TableDataUserDAO userInstance = null;

    /**
     * Constructs the DAO on the first call and returns that same object on every call after it.
     */
    public static TableDataUserDAO getInstance() {
        if (userInstance == null) {
            userInstance = new TableDataUserDAO();
        }

        return userInstance;
    }

    public void save(User user) throws Exception {
        // Users cannot be created here. The same holds for delete, deleteByID, both update
        // overloads, updatePassword and the job-changing methods below, which all throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public boolean delete(User user) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean deleteByID(long userID) throws Exception {
        throw new UnsupportedOperationException();
    }

    public User findByID(long userID) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserId(userID);
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllUser();
    }

    /**
     * 按userName进行排序。
     *
     * @return 按 UserName 排序后的 User 集合。
     */
    public List findAllSortByUserName() throws Exception {
        List result = this.findAll();

        // Sorts the list returned by findAll in place by String.compareTo on usernames, which is
        // case-sensitive: "Zoe" sorts before "adam" because uppercase letters have lower code
        // points.
        Collections.sort(result, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof User && o2 instanceof User) {
                    return ((User) o1).getUsername().compareTo(((User) o2).getUsername());
                } else {
                    return -1;
                }
            }

        });

        return result;
    }

    public boolean update(long userID, String userName, String password, String email) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean update(long userID, boolean sex, Date birthday, String phone, String mobile) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean updatePassword(long userID, String newPassword) throws Exception {
        throw new UnsupportedOperationException();
    }

    public User findByUserName(String userName) throws Exception {
        return TableDataSyncDB.getInstance().findUserByUserName(userName);
    }

    public User findByUserNameAndPassWord(String userName, String password) throws Exception {
        // Looks the user up by name, then lets the validator from TableDataDAOControl compare the
        // stored password with the supplied one. An unknown name and a wrong password both give
        // null, so callers cannot tell which failed.
        User user = this.findByUserName(userName);

        if (user != null && (TableDataDAOControl.getInstance().getPv().validatePassword(user.getPassword(), password))) {
            return user;
        }

        return null;
    }

    // 与userID对应的SRole映射
    public Set getSRoleSet(long userID) throws Exception {
        // The user is resolved first because the store's custom-role lookup takes a username, not
        // an id.
        User user = findByID(userID);

        return TableDataSyncDB.getInstance().findSRoleByUserName(user.getUsername());
    }

    /**
     * 找到对应的job列表
     *
     * @param userID ID
     * @return 用户job映射
     */
    public Set getJobSet(long userID) throws Exception {
        Set jobSet = new HashSet();

        // Each job from the store holds only a department id and a post id. The loop expands each
        // one into a relation object that carries the actual Department and Post beans.
        Iterator jobIt = TableDataSyncDB.getInstance().findJobsByUserId(userID);

        while (jobIt.hasNext()) {
            Job job = (Job) jobIt.next();

            DAOBean[] daoBeanArray = new DAOBean[2];
            daoBeanArray[0] = TableDataSyncDB.getInstance().findDepartmentByID(job.getDepartmentid());
            daoBeanArray[1] = TableDataSyncDB.getInstance().findPostById(job.getPostid());

            // Each relation gets the fixed id -1L and the false flag. The class key order
            // (Department, Post) must match the bean array order filled above.
            RelationObject ro = RelationObject.getInstance(-1L,
                    ClassArrayKey.getInstance(new Class[]{Department.class, Post.class}),
                    daoBeanArray, false);
            jobSet.add(ro);
        }

        return jobSet;
    }

    /**
     * 返回指定部门和岗位下的用户集合，部门或岗位为“全部”时不按其筛选。
     *
     * @param departmentId 部门id
     * @param postId       岗位id
     */
    public Set getUserSet(long departmentId, long postId) throws Exception {
        // Ids are turned into names because findUserSetByDpAndpost filters by name.
        String departmentName = TableDataSyncDB.getInstance().findDpNameById(departmentId);
        String postName = TableDataSyncDB.getInstance().findPostNameById(postId);

        // The department and post that mean "all" are looked up by their configured names on every
        // call. Nulling the matching name drops that filter, so the "all" department id with a
        // real post returns every user holding that post.
        if (departmentId == TableDataSyncDB.getInstance().findDepartmentByDpName(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME).getId()) {
            departmentName = null;
        }

        if (postId == TableDataSyncDB.getInstance().findPostByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME).getId()) {
            postName = null;
        }

        return TableDataSyncDB.getInstance().findUserSetByDpAndpost(departmentName, postName);
    }

    public boolean addJob(long userID, RelationObject job) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean removeJob(long userID, RelationObject job) throws Exception {
        throw new UnsupportedOperationException();
    }

    public long removeJob(long userID) throws Exception {
        throw new UnsupportedOperationException();
    }

    public RelationObject updateJob(long userID, long departmentID, long postID) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean addSRole(long userID, CustomRole sRole) throws Exception {
        // An unknown user id returns false without touching the store.
        User user = this.findByID(userID);

        if (user == null) {
            return false;
        }

        // FSConfig is written only when the store reports that the role was added to this
        // username.
        if (TableDataSyncDB.getInstance().addSRole(user.getUsername(), sRole)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

            return true;
        }

        return false;
    }

    public boolean removeSRole(long userID, CustomRole sRole) throws Exception {
        // Mirrors addSRole: an unknown user gives false, and FSConfig is written only after the
        // store confirms the removal.
        User user = this.findByID(userID);

        if (user == null) {
            return false;
        }

        if (TableDataSyncDB.getInstance().removeSRole(user.getUsername(), sRole)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());

            return true;
        }

        return false;
    }
}
