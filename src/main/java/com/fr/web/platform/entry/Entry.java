package com.fr.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A node of the platform's directory: a folder, a file, a template, a URL, an analysis, a
 * process... Each kind has its type (getEntryType) and its own table; the id is unique in it.
 */
public interface Entry extends Cloneable {

	/**
	 * Unique only within the table of its kind, so the same number can belong to entries of two
	 * kinds.
	 */
	public long getId();

	public void setId(long id);

	/**
	 * The id of the folder that holds this entry.
	 */
	public long getParentId();

	public String getDisplayName();

	public String getDescription();

	/**
	 * 0 folder, 1 file, 2 template, 3 URL, 4 analysis, 5 process, 6 BI report, 7 fast query.
	 */
	public int getEntryType();

	/**
	 * How a template entry is shown (write, page, view); -1 for the other kinds.
	 */
	public int getShowType();

	public JSONObject createJSONConfig() throws JSONException;

	/**
	 * Fills this entry from what createJSONConfig writes.
	 */
	public void parseJSON(JSONObject jo) throws JSONException;

	public Object clone() throws CloneNotSupportedException;
}
