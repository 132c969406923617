package com.fr.web.platform.entry;

import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * What the entries of the directory share: the id, the folder, the name, the description and the
 * order in the folder. In the JSON of the pages the id of a node is the type prefix of its kind
 * followed by its id ("2" + 15 for the template 15), a new entry having none.
 */
public abstract class BaseEntry implements Entry, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both stay -1 until set; a parsed id without its number keeps the -1.
	 */
	protected long id = -1;
	protected long parentId = -1;
	protected String displayName;
	protected String description;
	/**
	 * Not part of equality or the hash code, so reordering an entry doesn't change either.
	 */
	protected long sortindex = 0;

	public BaseEntry() {
	}

	public BaseEntry(String displayName) {
		this.displayName = displayName;
	}

	public BaseEntry(String displayName, String description) {
		this.displayName = displayName;
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getSortindex() {
		return sortindex;
	}

	public void setSortindex(long sortindex) {
		this.sortindex = sortindex;
	}

	/**
	 * The first character of the ids of this kind in the pages.
	 */
	public abstract String getTypePrefix();

	public int getShowType() {
		return -1;
	}

	/**
	 * id (prefixed), parentId, text (the name), description and sortindex.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		// The prefix tells the kinds apart, since each kind numbers its ids in its own table: "2"
		// + 15 and "1" + 15 are different nodes.
		jo.put("id", getTypePrefix() + id);
		jo.put("parentId", parentId);
		jo.put("text", displayName);
		// A null description is written as "", so parseJSON reads it back as "" rather than null.
		jo.put("description", description == null ? "" : description);
		jo.put("sortindex", sortindex);
		return jo;
	}

	/**
	 * Reads what createJSONConfig writes; an id without its number (a new entry) stays -1.
	 */
	public void parseJSON(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			String nodeID = jo.getString("id");
			// Drops the one-character prefix. "2" alone, or a prefix followed by anything other
			// than digits, leaves the id as it was.
			if (nodeID.length() > 1 && Utils.isNumeric(nodeID.substring(1))) {
				this.id = Long.parseLong(nodeID.substring(1));
			}
		}
		if (jo.has("parentId")) {
			this.parentId = jo.getLong("parentId");
		}
		if (jo.has("text")) {
			this.displayName = jo.getString("text");
		}
		if (jo.has("description")) {
			this.description = jo.getString("description");
		}
		if (jo.has("sortindex")) {
			this.sortindex = jo.getLong("sortindex");
		}
	}

	protected int hashCode4Properties() {
		// Leaves id and sortindex out, in step with equals4Properties; the halves of parentId are
		// folded as Long.hashCode does.
		int result = (int) (parentId ^ (parentId >>> 32));
		result = 31 * result + (displayName == null ? 0 : displayName.hashCode());
		result = 31 * result + (description == null ? 0 : description.hashCode());
		return result;
	}

	/**
	 * Whether the other entry holds the same properties, whatever its id.
	 */
	public boolean equals4Properties(Object obj) {
		if (!(obj instanceof BaseEntry)) {
			return false;
		}
		BaseEntry that = (BaseEntry) obj;
		// Neither id nor sortindex is compared.
		return this.parentId == that.parentId && ComparatorUtils.equals(this.displayName, that.displayName)
				&& ComparatorUtils.equals(this.description, that.description);
	}

	public boolean equals(Object obj) {
		// Also needs the same class and id, so a template and a file with equal fields are not
		// equal.
		return obj != null && obj.getClass() == this.getClass() && ((BaseEntry) obj).id == this.id && equals4Properties(obj);
	}

	public int hashCode() {
		// Adds the id to the code of the properties, in step with equals.
		return 31 * hashCode4Properties() + (int) (id ^ (id >>> 32));
	}

	public Object clone() throws CloneNotSupportedException {
		// A field-by-field copy; subclasses with fields that can change must copy those
		// themselves.
		return super.clone();
	}
}
