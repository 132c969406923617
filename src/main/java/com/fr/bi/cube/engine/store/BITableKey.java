/*
 * Identifies a cube table by database, schema and table name, and is the base of every column key
 * here. The constructor sets the three names through the parent's setters, because this class's
 * own setters discard their argument. Equality first requires the exact same class, then defers to
 * the parent's comparison.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BITableDefine;

import java.io.Serializable;

/**
 * 要存放和读取值的cube信息
 *
 */

public class BITableKey extends BIAbstractTableDefine implements Serializable {
    private static final long serialVersionUID = 7840457178006364578L;
    /**
     * Built from a null define, so all three names are empty strings.
     */
    public final static BITableKey NULLBITABLE = new BITableKey(null);

    public BITableKey(String dbName, String schema, String tableName) {
        super.setDbName(dbName);
        super.setSchema(schema);
        super.setTableName(tableName);
    }


    public BITableKey(BITableDefine key) {
        this(key == null ? "" : key.getDbName(), key == null ? "" : key.getSchema(), key == null ? "" : key.getTableName());
    }

    /**
     * Ignores the argument, so a key's names cannot change after construction.
     */
    public void setDbName(String dbName) {
    }

    public void setSchema(String schema) {
    }

    public void setTableName(String tableName) {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getDbName() == null) ? 0 : getDbName().hashCode());
        // a schema of "null" hashes like a missing schema
        result = prime * result + ((getSchema() == null || getSchema().equals("null")) ? 0 : getSchema().hashCode());
        result = prime * result + ((getTableName() == null) ? 0 : getTableName().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        return super.equals((BITableKey) obj);
    }
}
