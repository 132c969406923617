/*
 * Models a module stored through the MODULE table mapper: a parent id, a name, a description, and
 * an action string whose prefix selects the JSON key it is exported under. createJSONConfig turns
 * a module into a JSON node with id, text, description and a url or emb key. parseJSON reads id,
 * text, url and description back and leaves fields that the JSON lacks unchanged. The property
 * hash and property equality cover all five persistent values, while equals4PropertiesNoID
 * compares only name, action and description.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class Module extends DAOBean {
    /**
     * These prefixes are kept at the start of action. createJSONConfig strips them, and parseJSON
     * adds URL back.
     */
    public static class ACTION_TYPE_PREFIX {
        public final static String URL = "url:";
        public final static String EMB = "emb:";
    }

    /**
     * The no-argument and id-only constructors leave this at -1; only the five-argument
     * constructor or setParentId changes it.
     */
    private long parentId = -1;
    private String name;
    private String action;
    private String description;

    public Module() {
    }

    public Module(long id) {
        this.id = id;
    }

    public Module(String name, String action, String description, long id, long parentId) {
        this.name = name;
        this.action = action;
        this.description = description;
        this.id = id;
        this.parentId = parentId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", this.getId());
        jo.put("text", this.getName());
        // The prefix decides the key: action "url:/x" gives "url" = "/x", and "emb:/x" gives "emb"
        // = "/x". A null action, or one with neither prefix, adds neither key.
        if (this.action != null) {
            if (this.action.startsWith(ACTION_TYPE_PREFIX.URL)) {
                jo.put("url", this.action.substring(ACTION_TYPE_PREFIX.URL.length()));
            } else if (this.action.startsWith(ACTION_TYPE_PREFIX.EMB)) {
                jo.put("emb", this.action.substring(ACTION_TYPE_PREFIX.EMB.length()));
            }
        }
        jo.put("description", this.getDescription());
        return jo;
    }

    /**
     * Only keys that are present are applied. parentId is never read, and an "emb" key is not
     * read, so action keeps its old value unless "url" is given.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("id")) {
            this.setId(jo.getLong("id"));
        }
        if (jo.has("text")) {
            this.setName(jo.getString("text"));
        }
        if (jo.has("url")) {
            // This rebuilds the stored form, so a "url" of "/x" becomes the action "url:/x", the
            // same string createJSONConfig strips.
            this.setAction(new StringBuffer().append(ACTION_TYPE_PREFIX.URL).append(jo.getString("url")).toString());
        }
        if (jo.has("description")) {
            this.setDescription(jo.getString("description"));
        }
    }

    @Override
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        // Each long is folded into an int by XOR-ing its high and low 32 bits. The same five
        // fields as in equals4Properties are mixed in, so modules that are equal get equal hashes.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (int) (parentId ^ (parentId >>> 32));
        result = prime * result + ((action == null) ? 0 : action.hashCode());
        return result;
    }

    @Override
    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so an instance of a subclass never equals a Module here.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Module other = (Module) obj;
        return this.id == other.id
                && this.parentId == other.parentId
                && ComparatorUtils.equals(this.name, other.name)
                && ComparatorUtils.equals(this.action, other.action)
                && ComparatorUtils.equals(this.description, other.description);
    }

    /**
     * This leaves out id and parentId as well, so two modules match on name, action and
     * description whatever their ids.
     */
    public boolean equals4PropertiesNoID(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Module other = (Module) obj;
        return ComparatorUtils.equals(this.name, other.name)
                && ComparatorUtils.equals(this.action, other.action)
                && ComparatorUtils.equals(this.description, other.description);
    }
}
