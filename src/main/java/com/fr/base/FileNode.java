/*
 * Describes one file or directory of an environment by its slash-separated path, a directory flag,
 * a lock holder and a user ID. It reads and writes these as attributes of a "Node" XML element.
 * The name, the parent and file-type checks all come from the text after or before the last slash
 * of envPath.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class FileNode implements XMLReadable, Serializable,Cloneable{

    protected boolean isDirectory;
    protected String envPath;
    protected String lock;
    protected String userID;
    
    public FileNode(){
    	
    }

    public FileNode(String envPath, boolean isDir){
        this.envPath = envPath;
        this.isDirectory = isDir;
    }

    public String getUserID() {
		return userID;
	}
    
    public void setUserID(String id){
    	this.userID = id;
    }
    

    public String getName(){
    	if(envPath == null){
    		return null;
    	}else{
    		// For "reports/a/b.cpt" the name is "b.cpt". A path with no slash is its own name, and
    		// a null path gives null.
    		int i = envPath.lastIndexOf("/");
    		if(i < 0){
    			return envPath;
    		} else{
    			return envPath.substring(i + 1);
    		}
    	}
    }

    public boolean isFileType(String tail){

        // Only the name is lower-cased, so tail must be given in lower case, such as ".cpt"; a
        // null path throws here.
        return getName().toLowerCase().endsWith(tail);
    }

    public boolean isDirectory(){
        return isDirectory;
    }
    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public String getEnvPath() {
        return envPath;
    }
    public void setEnvPath(String envPath) {
        this.envPath = envPath;
    }
    public String getLock() {
        return lock;
    }
    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getParent(){

        // For "reports/a/b.cpt" this gives "reports/a". The path must contain a slash, or
        // substring(0, -1) throws.
        int i = envPath.lastIndexOf("/");
        return envPath.substring(0, i);
    }


    public boolean equals(Object obj){
        if (!(obj instanceof FileNode)){
            return false;
        }
        // userID is left out of the comparison; the directory flag, path and lock must all match.
        return ((FileNode) obj).isDirectory == this.isDirectory &&
               ComparatorUtils.equals(((FileNode) obj).envPath, this.envPath) &&
               ComparatorUtils.equals(((FileNode) obj).lock, this.lock);
    }

    public void readXML(XMLableReader reader) {

        if (reader.isAttr()) {
            // Only attribute events are handled. A missing envPath, lock or userID attribute
            // leaves the current value, while a missing isDir resets the flag to false.
            setDirectory(reader.getAttrAsBoolean("isDir", false));
            String envPath;
            if ((envPath = reader.getAttrAsString("envPath", null)) != null) {
                setEnvPath(envPath);
            }

            String lock;
            if ((lock = reader.getAttrAsString("lock", null)) != null) {
                setLock(lock);
            }
            
            String id;
            if((id = reader.getAttrAsString("userID",null))!=null){
            	setUserID(id);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {

        // envPath is always written, while lock and userID appear only when not null, matching the
        // null defaults readXML uses.
        writer.startTAG("Node").attr("isDir", this.isDirectory()).attr("envPath", this.getEnvPath());

        if (this.getLock() != null) {
            writer.attr("lock", this.getLock());
        }
        if(this.getUserID() != null){
        	writer.attr("userID", this.getUserID());
        }
        writer.end();
    }

    public String toString(){

        String name = getName();
        // A locked node shows its holder, as in "b.cpt(locked by u1)".
        if(this.lock != null){
            name += ("(locked by " + lock + ")");
        }
        return name;
    }

}
