/*
 * Holds the database, schema and table names that identify a table and lazily builds a BITableKey
 * from them. Every setter drops the cached key, so the next createKey call rebuilds it from the
 * current values. Equality and hashing use all three names and treat a null schema and the text
 * "null" as the same, which keeps equals and hashCode consistent.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;

public abstract class BIAbstractTableDefine implements BITableDefine {
    private String dbName;
    private String tableName;
    private String schema;
    /**
     * Marked transient, so Java serialization skips it; after deserialization it is null and
     * createKey rebuilds it on first use.
     */
    private transient BITableKey key;

    public BIAbstractTableDefine() {

    }

    /**
     * Copies only the three names; the key is left unset and created on demand.
     */
    public BIAbstractTableDefine(BIAbstractTableDefine define) {
        setDbName(define.getDbName());
        setSchema(define.getSchema());
        setTableName(define.getTableName());
    }

    @Override
    public void setDbName(String dbName) {
        this.dbName = dbName;
        this.key = null;
    }

    @Override
    public String getDbName() {
        return dbName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        this.key = null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * If Object.clone is refused, this falls back to a new instance made with the no-argument
     * constructor. In either case the names are copied and the key is cleared, so the copy never
     * shares the original's cached key.
     */
    public Object clone() {
        BIAbstractTableDefine abTD = null;
        try {
            abTD = (BIAbstractTableDefine) super.clone();
        } catch (CloneNotSupportedException e) {
            try {
                abTD = this.getClass().newInstance();
            } catch (Exception ie) {

            }
        }
        abTD.dbName = this.dbName;
        abTD.tableName = this.tableName;
        abTD.schema = this.schema;
        abTD.key = null;
        return abTD;
    }

    public BITableKey createKey() {
        if (key == null) {
            key = new BITableKey(this);
        }
        return key;
    }

    /**
     * Unlike equals, this accepts any BIAbstractTableDefine subclass, so a field definition and a
     * table definition that name the same table compare equal here.
     */
    public boolean tableEquals(Object other) {
        if (other instanceof BIAbstractTableDefine) {
            BIAbstractTableDefine biAbTableDefine = (BIAbstractTableDefine) other;
            return ComparatorUtils.equals(getSchema(), biAbTableDefine.getSchema()) && ComparatorUtils.equals(getDbName(), biAbTableDefine.getDbName()) && ComparatorUtils.equals(getTableName(), biAbTableDefine.getTableName());
        }
        return false;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schemaNullCheck(schema);
        this.key = null;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BIAbstractTableDefine other = (BIAbstractTableDefine) obj;
        return ComparatorUtils.equals(dbName, other.dbName) && ComparatorUtils.equals(schemaNullCheck(schema), schemaNullCheck(other.schema)) && ComparatorUtils.equals(tableName, other.tableName);
    }

    @Override
    public int hashCode() {
        String checkedSchema = schemaNullCheck(schema);
        int result = dbName == null ? 0 : dbName.hashCode();
        // Example: dbName "a" (hash 97), a null schema (0) and tableName "b" (98) give
        // (97*31+0)*31+98 = 93315.
        result = 31 * result + (checkedSchema == null ? 0 : checkedSchema.hashCode());
        result = 31 * result + (tableName == null ? 0 : tableName.hashCode());
        return result;
    }

    protected String schemaNullCheck(String schema) {
        return schema == null || ComparatorUtils.equals("null", schema) ? null : schema;
    }

}
