/*
 * Singleton DAO that keeps BISharedReportNode rows, one per report and user pair, in line with a
 * given user list and answers lookups in both directions. The reset method compares the stored
 * shares with the array, deleting those whose user is gone and saving the users not yet stored.
 * The user lookup resolves each stored id through UserControl. The template lookup returns the
 * report ids shared with one user.
 */
package com.fr.bi.fs.control.dao.hsqldb;

import com.fr.bi.fs.BISharedReportNode;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.cache.list.IntList;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FSDAO;

import java.util.ArrayList;
import java.util.List;

public class HSQLBISharedReportDAO extends FSDAO implements BISharedReportDAO {

    private static HSQLBISharedReportDAO instance;

    /**
     * 构造函数
     */
    private HSQLBISharedReportDAO() {
    }

    public static HSQLBISharedReportDAO getInstance() {
        if (HSQLBISharedReportDAO.instance == null) {
            HSQLBISharedReportDAO.instance = new HSQLBISharedReportDAO();
        }
        return HSQLBISharedReportDAO.instance;
    }

    public void resetSharedByReportIdAndUsers(long reportId, long[] users) {
        List list = createSession().listByFieldValue(BISharedReportNode.class, "bid", new Long(reportId));
        // Holds indexes into users, not user ids, for the entries that are already stored.
        IntList exists = new IntList();
        for (int i = 0, size = list.size(); i < size; i++){
            BISharedReportNode node = (BISharedReportNode) list.get(i);
            long uid = node.getUserId();
            boolean found = false;
            // Does a linear scan for each stored node, so the cost grows with stored shares times
            // array length.
            for (int j = 0; j < users.length; j++){
                if (users[j] == uid){
                    exists.add(j);
                    found = true;
                    break;
                }
            }
            if (!found){
                // This stored share's user is absent from the array, so the row is removed.
                createSession().delete(node);
            }
        }
        // Example: stored users {5, 7} and array {7, 9}: 5 is deleted, index 0 is marked as
        // existing, and only 9 is saved.
        for (int i = 0; i < users.length; i++){
            if (!exists.contain(i)){
                long uid = users[i];
                createSession().saveOrUpdate(new BISharedReportNode(reportId, uid));
            }
        }
    }

    public User[] findUsersByReportId(long reportId) {
        List list = createSession().listByFieldValue(BISharedReportNode.class, "bid", new Long(reportId));
        List us = new ArrayList();
        for (int i = 0; i < list.size(); i++){
            BISharedReportNode node = (BISharedReportNode) list.get(i);
            try {
                // Users that fail to load or come back null are left out of the result.
                User user = UserControl.getInstance().getUser(node.getUserId());
                if (user != null) {
                    us.add(user);
                }
            } catch (Exception e){
            }
        }
        return (User[]) us.toArray(new User[us.size()]);
    }

    public long[] findTemplateIdsByUserId(long userId) {
        List list = createSession().listByFieldValue(BISharedReportNode.class, "userId", new Long(userId));
        // One slot per matching row, filled in the order of the query's list.
        long[] longs = new long[list.size()];
        for (int i = 0; i < list.size(); i++){
            BISharedReportNode node = (BISharedReportNode) list.get(i);
            longs[i] = node.getBid();
        }
        return longs;
    }

}
