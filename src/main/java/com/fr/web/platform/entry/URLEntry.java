/*
 * Represents a platform tree entry that opens a URL. parseJSON stores the URL as given, and
 * createJSONConfig passes it through TemplateUtils.render only when it builds the outgoing JSON.
 * Equality and hashing both include the URL on top of the base properties, and TABLE_MAPPER stores
 * entries in fr_urlentry.
 */
package com.fr.web.platform.entry;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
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

public class URLEntry extends BaseEntry {	
	
	private String url = null;
	
	public static final String TYPE_PREFIX = "3";
	
	public static final String TABLE_NAME = "fr_urlentry";
	
	/**
	 * Serves as the JSON key and as the mapped property name, so the two stay identical.
	 */
	public static final String URL = "url";
	
	public static final int URLTYPE = Types.VARCHAR;
	
	public URLEntry(){
		super();
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypePrefix(){
		return TYPE_PREFIX;
	}
	
	/**
	 * Folds the URL hash into the base hash, with a null URL counting as 0; for a base hash of 7
	 * and a URL hash of h the result is 217 + h. Must stay in step with equals4Properties, which
	 * also compares the URL.
	 */
	protected int hashCode4Properties() {
		int result = super.hashCode4Properties();
		result = 31 * result + ((url == null) ? 0 : url.hashCode());

		return result;
	}

	public boolean equals4Properties(Object obj) {
		if (!(obj instanceof URLEntry)) return false;
		URLEntry that = (URLEntry)obj;

		return super.equals4Properties(obj) && ComparatorUtils.equals(this.url, that.url);
	}
	
	public Object clone() throws CloneNotSupportedException{
		return (URLEntry)super.clone();
	}
	
	//仅显示Json信息
	public JSONObject createShowJSONConfig() throws JSONException{
		
		return this.createJSONConfig();
	}
	
	/**
	 * If rendering throws, the error is logged and the raw stored URL is sent instead, so a render
	 * failure does not stop the JSON from being built. "nodeicon" is fixed to "url" for every
	 * entry of this type.
	 */
	public JSONObject createJSONConfig() throws JSONException{
		JSONObject jo = super.createJSONConfig();
		String url = this.getUrl();
        try{
            url = TemplateUtils.render(this.getUrl());
        }catch (Exception e){
            FRContext.getLogger().error(e.getMessage(), e);
        }
		jo.put("nodeicon", "url");
		jo.put(URL, url);
		return jo;
	}
	
	public void parseJSON(JSONObject jo) throws JSONException{
		super.parseJSON(jo);
		
		this.setUrl(jo.getString(URL));
	}

	public int getEntryType(){
		return 3;
	}
	
	public static final ObjectTableMapper TABLE_MAPPER =
		new ObjectTableMapper(URLEntry.class, new Table(TABLE_NAME),
				new FieldColumnMapper[] {
			new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
			new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
			new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
			new CommonFieldColumnMapper(URL, URLTYPE, "url", new ColumnSize(255), false),
			new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
			new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true),
		}, 0);
}
