/*
 * Keeps a registry of users by ID and records which user holds the lock on each file path. Paths
 * are normalized from backslashes to forward slashes before every lock lookup, so "a\b.cpt" and
 * "a/b.cpt" name the same lock. Each lock is stored twice, in lockingFiles here and in the owning
 * UserInfo's own lock set, and setLockOwner and unlockFile update both together. Unregistering a
 * user first releases every lock it holds, and isUserRegistrated unregisters timed-out users as it
 * scans.
 */
package com.fr.web.core.service.RemoteDesignAction;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public class UserEnv {

    /**
     * User ID to UserInfo; regUserName replaces an entry for the same ID rather than adding a
     * duplicate.
     */
    private final Map id_user_map = new HashMap();
    
    /**
     * Normalized file path to the UserInfo that holds its lock; each entry is mirrored in that
     * user's lock set.
     */
    private final Map lockingFiles = new HashMap();
    
    private Authentication authentication;

    public Authentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }    
    
    /**
     * Any current lock on the path is released first, so the previous owner's lock set is updated;
     * if userID is not registered, the path ends up unlocked rather than keeping its old owner.
     */
    public void setLockOwner(String filePath, String userID) {
        if(filePath == null) return;
        unlockFile(filePath);
        UserInfo user = (UserInfo)id_user_map.get(userID);
        if(user == null) return;
        // Normalize after unlockFile, which normalizes on its own, so the stored key matches later
        // lookups.
        filePath = filePath.replaceAll("\\\\", "/");
        this.lockingFiles.put(filePath, user);
        user.lockFile(filePath);
        return;
    }
    
    public void unlockFile(String filePath) {
            if(filePath == null) return;
            filePath = filePath.replaceAll("\\\\", "/");
            UserInfo user = (UserInfo)this.lockingFiles.get(filePath);
            if(user != null) {
                    user.unlockFile(filePath);
                    this.lockingFiles.remove(filePath);
            }
            return;     
    }
    
    public String getLockOwnerID(String filePath) {
        if(filePath == null) return null;
        filePath = filePath.replaceAll("\\\\", "/");
        UserInfo user = (UserInfo)this.lockingFiles.get(filePath);
        return user == null ? null : user.getUserID();
    }

    public String getUserName(String userID) {
        if (userID == null) return null;
        UserInfo userInfo = (UserInfo)id_user_map.get(userID);
        return userInfo == null ? null : userInfo.getUserName();
    }
    
    /**
     * Re-registering an existing ID drops the old UserInfo and releases all of its locks before
     * the new one is stored.
     */
    public void regUserName(String userName, String userID) {
        if (userName == null || userID == null) {
            return;
        }
        unRegUserID(userID);
        UserInfo userInfo = new UserInfo(userName, userID);
        id_user_map.put(userID, userInfo);
    }

    public boolean unRegUserID(String userID) {
        if (userID == null) {
            return true;
        }
        UserInfo user = (UserInfo)id_user_map.get(userID);
        if(user == null) {
            return true;
        }
        
        // Copied into an array because unlockFile removes entries from the same lock set while
        // this loop runs.
        String[] fileNames = (String[])user.getLocks().toArray(new String[user.getLocks().size()]);
        for (int i = 0; i < fileNames.length; i++) {
            unlockFile(fileNames[i]);
        }
        id_user_map.remove(userID);
        return true;
    }       

    /**
     * Unknown IDs are ignored; the refreshed time is what isTimeout later checks.
     */
    public void heartBeatByUserID(String userID) {
        if(this.id_user_map.containsKey(userID)) {
            UserInfo user = (UserInfo)this.id_user_map.get(userID);
            user.updateTime();
        }
    }
    
    /**
     * Returns true when at least one user that has not timed out has this name; the scan also
     * unregisters every timed-out user, releasing their locks.
     */
    public boolean isUserRegistrated(String userName, HttpServletResponse reponse) throws Exception {
        Set entrySet = id_user_map.entrySet();
        boolean res = false;
        // iterate over a copy, timed-out users are removed from the map inside the loop
        for (Iterator iterator = new ArrayList(entrySet).iterator(); iterator.hasNext();) {
            Map.Entry element = (Map.Entry) iterator.next();
            String key = (String) element.getKey();
            UserInfo user = (UserInfo) element.getValue();
            // A timed-out user is never counted as a match, even when its name equals userName.
            if (user.isTimeout()) {
                unRegUserID(key);
            } else if (ComparatorUtils.equals(user.getUserName(), userName)) {
                res = true;
            }
        }
        return res;
    }
}
