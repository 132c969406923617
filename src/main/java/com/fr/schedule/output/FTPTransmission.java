/*
 * Holds the FTP server settings of one schedule output action and uploads a task's generated files
 * to that server. Settings persist through OBJECT_MAPPER to the fr_schedule_ftp table and through
 * createJSONConfig/analyzeJSON to JSON. getFilesToDealWith picks the cpr, pdf, word and excel
 * outputs using helpers inherited from AbstractOutputFileAction. doFileAction hands those files to
 * doFTP. doFTP connects, logs in, optionally changes directory, switches to binary mode, then
 * streams each file up and always logs out and disconnects afterwards.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * 
 * 该类代表输出文件后面的动作之一：FTP传送文件，FTP传送文件自动把要传送的文件归到以下四类：cpr,excel,word,pdf；
 * 
 */
public class FTPTransmission extends AbstractOutputFileAction {
    private static final long serialVersionUID = 1L;
    
    public static final String TABLE_NAME = "fr_schedule_ftp";
    /**
     * Pairs each of the six fields with a column of the same name; id is the primary key, and the
     * other columns are created nullable.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class, new Table(TABLE_NAME), 
            new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, "serverAddress", new ColumnSize(255), true),
                new CommonFieldColumnMapper("port", Types.INTEGER, "port", new ColumnSize(255), true),
                new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath", new ColumnSize(255), true),
                new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(255), true),
                new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(255), true)});
    
    
    /**
     * Stays -1 until set; createJSONConfig writes it unchanged.
     */
    private long id = -1;
    
    /** 服务地址 */
    private String serverAddress = null;

    /** 服务地址的端口 */
    private int port = -1;

    /** FTP上存储的路径 */
    private String savePath = null;

    /** 用户名 */
    private String username = null;

    /** 用户密码 */
    private String password = null;

    /** 读取文件时使用的byte[]的大小 */
    private int arraySizeForFileBytes = 1024;

    public FTPTransmission() {
    }

    /**
     * 获取FTP的服务地址
     * 
     * @return 服务地址
     */
    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * 设置FTP的服务地址
     * 
     * @param serverAddress
     *            服务地址
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * 获取FTP的服务端口
     * 
     * @return 服务端口
     */
    public int getPort() {
        return port;
    }
    
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 获取FTP上文件存储的路径
     * 
     * @return 存储路径
     */
    public String getSavePath() {
        return savePath;
    }
    
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * 获取访问FTP使用的用户名称
     * 
     * @return 用户名称
     */
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取访问FTP使用的用户密码
     * 
     * @return 用户密码
     */
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Each inherited getter is called once to test for null and again to add the result, so the
     * files found here are exactly the four types FTP sends.
     */
    public File[] getFilesToDealWith(File[] files){
        java.util.List fileList = new ArrayList();
        if(getCprFromOutputFile(files)!=null){
            fileList.add(getCprFromOutputFile(files));
        }
        if(getPdfFromOutputFile(files)!=null){
            fileList.add(getPdfFromOutputFile(files));
        }
        if(getWordFromOutputFile(files)!=null){
            fileList.add(getWordFromOutputFile(files));
        }
        if(getExcelFromOutputFile(files)!=null){
            fileList.add(getExcelFromOutputFile(files));
        }
        // The order is cpr, pdf, word, excel, skipping types with no file; if none is found the
        // result is an empty array, not null.
        return (File[])fileList.toArray(new File[fileList.size()]);
    }
    
    
    /**
     * 使用FTP传送文件。
     * 
     * @param files 被发送的文件信息列表
     * @throws Exception
     */
    public void doFTP(File files[]) throws Exception {
        // The stream variables live outside the loop so the finally block can close whatever is
        // still open if an upload fails halfway.
        FTPClient ftp = new FTPClient();
        java.io.OutputStream out = null;
        FileInputStream fi = null;
        try {
            // 打开FTP服务器连接
            ftp.connect(getServerAddress(), getPort());
            // 以username,password登录
            if (!ftp.login(getUsername(), getPassword())) {
                // login returns false rather than throwing on rejected credentials, so the
                // server's reply text becomes the exception message.
                throw new IOException(ftp.getReplyString());
            }
            // 进入FTP上存储的路径
            if (StringUtils.isNotBlank(getSavePath()) && !ftp.changeWorkingDirectory(getSavePath())) {
                // A blank save path leaves uploads in the login directory; a non-blank path that
                // cannot be entered aborts before any file is sent.
                throw new IOException(ftp.getReplyString());
            }
            
            // 设置传输方式为二进制模式：binary
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            
            // 开始传送文件
            for (int i = 0; i < files.length; i++) {
                // 判断File的存在
                if ((files[i] != null) && files[i].exists()) {
                    // Files are stored under their bare name in the current remote directory, so
                    // the local folder structure is not reproduced and same-named files go to one
                    // remote name.
                    out = ftp.storeFileStream(files[i].getName());
                    fi = new FileInputStream(files[i]);
                    // Copies in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and
                    // 452 bytes, then -1 ends the loop.
                    byte[] buff = new byte[arraySizeForFileBytes];
                    int index = 0;
                    while ((index = fi.read(buff)) != -1) {
                        out.write(buff, 0, index);
                    }
                    out.flush();
                    out.close();
                    // Commons Net requires completePendingCommand after the data stream is closed
                    // to read the transfer's final reply; false means the server refused the file.
                    if (!ftp.completePendingCommand()) {
                        throw new IOException(ftp.getReplyString());
                    }
                    fi.close();
                    continue;
                } else {
                    // A null or missing entry stops the whole batch; files earlier in the array
                    // are already on the server.
                    throw new IOException("File does not exit!");
                }
            }
        } catch (Exception ex) {
            // Every failure, including the IOExceptions above, is logged here and rethrown as
            // FTPException, and doFileAction then logs it once more.
            FRContext.getLogger().error(ex.getMessage(), ex);
            throw new FTPException(ex);
        } finally {
            if (fi != null) {
                fi.close();
            }
            if (out != null) {
                out.close();
            }
            // Logout and disconnect failures are only logged, so cleanup errors never replace the
            // exception already propagating.
            if (ftp.isConnected()) {
                try {
                    ftp.logout();
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 使用FTP传送本次输出的文件。
     * 
     * @param files
     *            本次输出的文件信息
     * @throws Exception
     */
    public void doFileAction(File[] files) throws Exception {
        try {
            // Exceptions from doFTP arrive as FTPException, are logged and rethrown to the caller.
            doFTP(files);
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            throw ex;
        }
    }

    public JSONObject createJSONConfig() throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("serverAddress", getServerAddress());
        jo.put("port", getPort());
        jo.put("savePath", getSavePath());
        jo.put("username", getUsername());
        jo.put("password", getPassword());
        return jo;
    }
    
    /**
     * Builds an action from JSON; all five settings keys are required, and a missing one makes the
     * method log the error and return null.
     */
    public static FTPTransmission analyzeJSON(JSONObject jo){
        try{
            FTPTransmission ftpTran = null;
            // With an id, the stored record is loaded through a DAO session and its settings are
            // overwritten by the JSON values; without one, a new unsaved object is made.
            if(jo.has("id")){
                ftpTran = (FTPTransmission)ScheduleContext.createDAOSession().load(FTPTransmission.class, jo.getLong("id"));
            }else{
                ftpTran = new FTPTransmission();
            }
            
            String serverAddress = jo.getString("serverAddress");
            int port = jo.getInt("port");
            String savePath = jo.getString("savePath");
            String username = jo.getString("username");
            String password = jo.getString("password");
            ftpTran.setServerAddress(serverAddress);
            ftpTran.setPort(port);
            ftpTran.setSavePath(savePath);
            ftpTran.setUsername(username);
            ftpTran.setPassword(password);
            
            return ftpTran;
        }catch(JSONException je){
            FRContext.getLogger().error(je.getMessage(), je);
            return null;
        }
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
