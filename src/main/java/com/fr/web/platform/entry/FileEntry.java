/*
 * Marks a directory node for a file on the server, reached by the path it holds. It adds one
 * value, the path, to what BaseEntry keeps. The JSON methods write and read a "path" key around
 * the base keys. The property methods fold the path into equality and hash, where a null path
 * matches only another null path. The constructor with three arguments fills name, description and
 * path in one step, and leaves id and parentId at -1.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * Entry of a file on the server, shown or downloaded by its path. Persisted to fr_fileentry through TABLE_MAPPER, with type prefix "1".
 */
public class FileEntry extends BaseEntry {

	public static final String TYPE_PREFIX = "1";

	public static final String TABLE_NAME = "fr_fileentry";

	/**
	 * Null until set, given to the constructor or parsed from a "path" key.
	 */
	private String path = null;

	public FileEntry() {
		super();
	}

	/**
	 * id and parentId keep the base default of -1 until the caller sets them.
	 */
	public FileEntry(String displayName, String description, String path) {
		super(displayName, description);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}

	/**
	 * Must stay in step with TYPE_PREFIX "1".
	 */
	public int getEntryType() {
		return 1;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		// Put after the base keys, so the base "id", "text" and "description" keys are present as
		// well.
		jo.put("path", path);
		return jo;
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		super.parseJSON(jo);
		// A missing key keeps the current path and does not reset it to null.
		if (jo.has("path")) {
			this.path = jo.getString("path");
		}
	}

	protected int hashCode4Properties() {
		// A null path adds 0, so two path-less entries with equal base properties hash the same.
		return 31 * super.hashCode4Properties() + (path == null ? 0 : path.hashCode());
	}

	public boolean equals4Properties(Object obj) {
		// Paths are compared with ComparatorUtils.equals, so a null path equals only another null
		// path.
		if (!(obj instanceof FileEntry)) {
			return false;
		}
		return super.equals4Properties(obj) && ComparatorUtils.equals(this.path, ((FileEntry) obj).path);
	}

	/**
	 * parentId is stored in the "parent" column and displayName in "name"; path keeps its own
	 * name.
	 */
	public static final ObjectTableMapper TABLE_MAPPER =
		new ObjectTableMapper(FileEntry.class, new Table(TABLE_NAME),
				new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
			new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
			new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
			new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
			new CommonFieldColumnMapper("path", Types.VARCHAR, "path", new ColumnSize(255), false),
			new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true),
		}, 0);
}
