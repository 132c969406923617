/*
 * One shared DAO over ScheduleLinkOutput rows. It looks rows up by output id or file id and
 * deletes by either field. Each operation builds a JDBC DAO manager from ScheduleDAOProperties and
 * starts a new session just for that call.
 */
package com.fr.fs.schedule;

import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时任务与输出路径关联表的DAO类
 *
 */
public class ScheduleLinkOutputDAO {

    private final static ScheduleLinkOutputDAO INSTANCE = new ScheduleLinkOutputDAO();

    public static ScheduleLinkOutputDAO getInstance() {
        return INSTANCE;
    }

    private ScheduleLinkOutputDAO() {
    }


    public List findByOutputId(long outputId) throws Exception{
        // Returns all rows that share this output id.
        return createSession().listByFieldValue(ScheduleLinkOutput.class, "outputId", Long.valueOf(outputId));
    }

    /**
     * 按文件id查询第一条对应的输出关联
     * @param fileEntryId 文件id
     * @return 输出关联, 没有时为null
     * @throws Exception 异常
     */
    public ScheduleLinkOutput findByFileEntryId(long fileEntryId) throws Exception{
        List list = createSession().listByFieldValue(ScheduleLinkOutput.class, "fileEntryId", Long.valueOf(fileEntryId));
        // When several rows share the file id, only the first one the session returns is used.
        if(list != null && list.size() > 0) {
            return (ScheduleLinkOutput) list.get(0);
        }
        return null;
    }

    public List findListByFileEntryId(long fileEntryId) throws Exception{
        // Finds the sibling files of one output. With rows (output 7, file 1), (7, 2) and (8, 3),
        // a call with file 2 finds output 7 and returns the rows for files 1 and 2. An unknown
        // file gives an empty list.
        ScheduleLinkOutput output = this.findByFileEntryId(fileEntryId);
        if(output != null) {
            return findByOutputId(output.getOutputId());
        }
        return new ArrayList();
    }

    /**
     * 通过文件id删除关联
     * @param fileEntryId 文件id
     * @return 是否删除成功
     */
    public boolean deleteByFileEntryId(long fileEntryId){
        // The one-entry map names the field to match, so every row with this fileEntryId is
        // deleted.
        Map fieldValueMap = new HashMap(1);
        fieldValueMap.put("fileEntryId", Long.valueOf(fileEntryId));
        return createSession().deleteByFields(ScheduleLinkOutput.class, fieldValueMap);
    }

    /**
     * 通过输出id删除关联
     * @param outputId 输出id
     * @return 是否删除成功
     */
    public boolean deleteByOutputIdId(long outputId){
        Map fieldValueMap = new HashMap(1);
        // Deletes every row with this outputId, which removes all file links of that output.
        fieldValueMap.put("outputId", Long.valueOf(outputId));
        return createSession().deleteByFields(ScheduleLinkOutput.class, fieldValueMap);
    }

    private DAOSession createSession() {
        return this.getJDBCDAOManager().startSession();
    }

    /**
     * Builds a new manager on each call rather than reusing the one held by ScheduleContext.
     */
    private synchronized DAOManager getJDBCDAOManager(){
        return DAOManagerFactory.createJDBCDAOManager(ScheduleDAOProperties.getInstance());
    }
}
