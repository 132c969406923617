/*
 * Extends a table key with a column index and an optional chain of table relations, and fetches
 * that column's loaded value group from CubeIndexLoader. Hashing and equality cover the table
 * names, the index and the relations, while fieldEquals compares only table and index, so the same
 * column reached through different relations still matches. The value-map methods return the group
 * as loaded; subclasses override them to regroup, filter or derive values.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BITableDefine;
import com.fr.general.ComparatorUtils;

import java.util.Iterator;

/**
 * 存放和读取值所需的info
 *
 */


public class ColumnKey extends BITableKey {

    private static final long serialVersionUID = -8380008114442768896L;
    private int columnIndex;

    private BITableRelation[] relationList;


    private ColumnKey(String dataBase, String schema, String tableName, int columnIndex) {
        super(dataBase, schema, tableName);
        this.columnIndex = columnIndex;
    }

    /**
     * The define must not be null, since its names are read directly.
     */
    public ColumnKey(BIAbstractTableDefine key, int columnIndex) {
        this(key.getDbName(), key.getSchema(), key.getTableName(), columnIndex);
    }

    public ColumnKey(ColumnKey key) {
        super(key);
        // With a null key the index stays 0 and the relation list null; the relation array is
        // shared, not copied.
        if (key != null) {
            this.columnIndex = key.columnIndex;
            this.relationList = key.relationList;
        }
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + columnIndex;
        result = prime * result + CubeUtils.hashCode(relationList);
        return result;
    }

    public BITableRelation[] getRelationList() {
        // Callers never receive null: a missing list reads as an empty array.
        return relationList==null?new BITableRelation[0]:relationList;
    }

    public void setRelationList(BITableRelation[] relationList) {
        this.relationList = relationList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ColumnKey other = (ColumnKey) obj;
        if (columnIndex != other.columnIndex)
            return false;
        if(!ComparatorUtils.equals(relationList, other.relationList))
            return false;
        return true;
    }

    public boolean fieldEquals(Object key) {
        return (key instanceof ColumnKey) && super.tableEquals(key) && columnIndex == ((ColumnKey) key).columnIndex;
    }

    public Iterator createValueMapIterator(BITableKey key, Object value) {
        // Both arguments are ignored; null is returned when the loader holds no group for this
        // key.
        CubeCollectionGetter map = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this);
        return map == null ? null : map.entrySet().iterator();
    }

    /**
     * The rows of each value of the column; keys with their own grouping override this.
     */
    public CubeCollectionGetter createValueMap(BITableKey key) {
        return (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this);
    }

    /**
     * A plain column has no named value groups.
     */
    public NumberGroup.GroupInfo getGroupInfo(String path) {
        return null;
    }

    /**
     * The define is ignored; the result is the same loaded group that createValueMap returns.
     */
    public CubeCollectionGetter createFilterValueMap(BITableDefine define){
        return  (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this);
    }

    public boolean isFilterByNoneValue() {
        return false;
    }
}
