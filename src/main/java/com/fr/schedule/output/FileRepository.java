/*
 * Holds the root directory where schedule tasks write their output files and gives each task a
 * subdirectory beneath it. The path can be read from and written to XML as a path attribute, or to
 * JSON as a path key. Two repositories are equal when their paths are equal.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

public class FileRepository implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "FileRepository";
    
    /** 存储输出文件的路径 */
    private String path = null;
    
    /**
     * 默认构造器，取环境路径下的schedule目录作为文件仓库的路径
     */
    public FileRepository() {
        // With no current environment the path stays null; otherwise it is the environment path
        // plus the separator and "schedule", for example /env plus schedule giving /env/schedule.
        if (FRContext.getCurrentEnv() != null) {
            setPath(new StringBuffer().append(FRContext.getCurrentEnv().getPath())
                    .append(File.separator).append("schedule").toString());
        }
    }
    
    /**
     * 构造器
     * @param path 
     *     文件存储路径
     */
    public FileRepository(String path){
        this.path=path;
    }
    
    public JSONObject createJSONConfig() throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("path", getPath());
        return jo;
    }
    
    public static FileRepository analyzeJSON(JSONObject jo){
        try{
            String path = jo.getString("path");
            return new FileRepository(path);
        }catch(JSONException je){
            FRContext.getLogger().error(je.getMessage(), je);
            return null;
        }
    }
    
    /**
     * 设置文件存储的路径
     * @param path 要设置的文件存储路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取文件存储路径
     * @return 返回文件存储的路径
     */
    public String getPath() {
        return this.path;
    }
    
    /**
     * 返回文件存储路径下的指定目录的File对象
     * 
     * @param tPath 任务所属的文件夹
     * @return File对象
     */
    public File getTaskDirFile(String tPath) {
        // For path /env/schedule and tPath task1 this yields /env/schedule/task1; by java.io.File
        // rules a null path makes tPath alone the result.
        return new File(getPath(), tPath);
    }

    /**
     * 从XML流中读取文件存储的路径信息
     * @param reader xml文件读取器
     */
    public void readXML(XMLableReader reader) {
        // The path changes only when a path attribute is present, so a tag without one keeps the
        // path from the constructor.
        if (reader.isAttr()) {
            String pathAttr = reader.getAttrAsString("path", null);
            if (pathAttr != null) {
                setPath(pathAttr);
            }
        }
    }

    /**
     * 将文件存储的路径信息写入XML流。
     * @param writer  XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("path", this.path)
                .end();
    }
    
    /**
     * 比较是否相等
     * @param obj 待比较的对象
     * @return 对比的结果 
     */
    public boolean equals(Object obj) {
		if (!(obj instanceof FileRepository)) {
			return false;
		}
		// Only the path is compared.
		return ComparatorUtils.equals(((FileRepository)obj).getPath(), getPath());    	
    }
    
    /**
     * 克隆
     * @return 克隆出的FileRepository
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
