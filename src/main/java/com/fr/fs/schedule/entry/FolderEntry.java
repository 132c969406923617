/*
 * A folder node in the schedule entry tree. It extends the base entry by adding expansion flags to
 * the JSON that the base class builds, and by adding sortindex to equality and hashing on top of
 * the base properties. A static mapper binds its fields to columns of the fr_folderentry table.
 */
package com.fr.fs.schedule.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.entry.BaseEntry;

import java.sql.Types;

/**
 * 目录
 */
public class FolderEntry extends BaseEntry {
    public static final String TYPE_PREFIX = "0";

    public FolderEntry() {
        super();
    }


    public FolderEntry(String nodePath) {
        super(nodePath);
    }


    public FolderEntry(String nodePath, String folder) {
        super(nodePath, folder);
    }

    public JSONObject createJSONConfig()
            throws JSONException {
        return this.createJSONConfig(false);
    }

    /**
     * The flag works inverted: isexpand is its negation, so the no-argument overload (false) marks
     * the folder as expanded. complete and hasChildren are set to true for every folder, whatever
     * it actually contains.
     */
    public JSONObject createJSONConfig(boolean visibile)
            throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("isexpand", !visibile);
        jo.put("complete", true);
        jo.put("hasChildren", true);
        return jo;
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }

    @Override
    protected int hashCode4Properties() {
        // Takes the base hash times 31 and adds sortindex XORed with itself shifted right by
        // FIVETIMES2 (32), which is the usual way of folding a 64-bit value's two halves into an
        // int. sortindex takes part here because equals4Properties compares it too.
        return PRIME * super.hashCode4Properties()
                + (int) (this.sortindex ^ (this.sortindex >>> FIVETIMES2));
    }

    @Override
    public boolean equals4Properties(Object obj) {
        // The instanceof test also returns false for null and accepts subclasses of FolderEntry.
        if (!(obj instanceof FolderEntry)) {
            return false;
        }
        FolderEntry fe = (FolderEntry) obj;
        return super.equals4Properties(obj) && this.sortindex == fe.sortindex;
    }


    /**
     * The numeric entry type 0 pairs with TYPE_PREFIX "0". ReportletEntry uses 2 and "2".
     */
    public int getEntryType() {
        return 0;
    }


    public Object clone()
            throws CloneNotSupportedException {
        return (FolderEntry) super.clone();
    }

    private final int PRIME = 31;

    private final int FIVETIMES2 = 32;

    public static final String TABLE_NAME = "fr_folderentry";

    private static final long serialVersionUID = 1L;

    /**
     * Field names come first and column names third: parentId maps to parent and displayName to
     * name, while id is an INTEGER primary key and sortindex is stored as BIGINT.
     */
    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FolderEntry.class, new Table(TABLE_NAME), new FieldColumnMapper[] {new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10))
                                                                                                                                               , new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false)
            , new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false)
            , new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true)
            , new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true)
    }, 0);

}
