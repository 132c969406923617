/*
 * Builds, for a pair of date sides, a map from the time difference between them to the rows that
 * have that difference. Either side may be a CurrentDateKey holding a fixed date instead of a
 * column. createValueMap picks one of four cases from which sides are current dates, and asks the
 * loaded DateMapGenerator of a real column to build the map. createValueMapIterator builds that
 * map and, when a non-null group is set, wraps it through the group before iterating.
 */
package com.fr.bi.cube.engine.store;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeHashMap;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;

import java.util.Iterator;

public class BITimeDeltraColumnKey extends NumberColumnKey {

    private static final long serialVersionUID = 4143574940922861629L;


    private ColumnKey first;

    private ColumnKey second;

    /**
     * Time unit passed to the generator; it stays 0 until setUnit is called and is part of
     * equality, so set it before using the key for lookups.
     */
    private int unit;


    public BITimeDeltraColumnKey(ColumnKey first, ColumnKey second, BITableRelation[] tableRelation) {
        super(first, 0, null);
        this.first = first;
        this.second = second;
        this.setRelationList(tableRelation);
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public ColumnKey getFirstKey() {
        return first;
    }

    public ColumnKey getSecondKey() {
        return second;
    }

    @Override
    public Iterator createValueMapIterator(BITableKey key, Object value) {
        CubeCollectionGetter getter = createValueMap(key);
        // The group field is inherited from NumberColumnKey; a null group or a null group object
        // leaves the delta map unchanged.
        if(group!=null && !group.isNullGroup()){
            getter = group.createGroupedMap(getter, getSortType());
        }
        // Null when the generator returned no map; the value argument is not used.
        return getter == null ? null : getter.entrySet().iterator();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        result = prime * result + unit;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        BITimeDeltraColumnKey other = (BITimeDeltraColumnKey) obj;
        if (first == null) {
            if (other.first != null)
                return false;
        } else if (!first.equals(other.first))
            return false;
        if (second == null) {
            if (other.second != null)
                return false;
        } else if (!second.equals(other.second))
            return false;
        if (unit != other.unit)
            return false;
        return true;
    }

    @Override
    public CubeCollectionGetter createValueMap(BITableKey key) {
        // Returned unchanged, and so empty, whenever a side is not backed by a DateMapGenerator;
        // the error is logged and no exception escapes.
        CubeCollectionGetter map = new CubeHashMap();
        if (first instanceof CurrentDateKey) {
            DateKey date = ((CurrentDateKey) first).getDate();
            ColumnKey sColumnKey = getSecondKey();
            // Both sides are current dates, so every row of the table named by key falls under a
            // single delta of 0.
            if (sColumnKey instanceof CurrentDateKey) {
                //同一个当前日期的差
                TableIndex bitableIndex = CubeIndexLoader.getInstance().getTableIndex(key);
                ((CubeHashMap) map).put(new Integer(0), LargeGroupValueIndex.createAllShowIndex(bitableIndex.getRowCount()));
            } else {
                //与当前日期的差
                Object currentObj = CubeIndexLoader.getInstance().getGroup(sColumnKey);
                if (currentObj instanceof DateMapGenerator) {
                    // Called on the second column's generator with the first side's fixed date, a
                    // sort type fixed at 0 and false, whereas the mirrored case below passes this
                    // key's sort type and true.
                    map = ((DateMapGenerator) currentObj).createTimeDeltraMap(date, unit, 0, false);
                } else {
                    FRContext.getLogger().error("error: current field is not Date field");
                }
            }
        } else {
            Object oGroup = CubeIndexLoader.getInstance().getGroup(first);
            if (oGroup instanceof DateMapGenerator) {
                DateMapGenerator hGroup = (DateMapGenerator) oGroup;
                ColumnKey sColumnKey = getSecondKey();
                if (sColumnKey instanceof CurrentDateKey) {
                    //与当前日期的差
                    map = hGroup.createTimeDeltraMap(((CurrentDateKey) sColumnKey).getDate(), unit, getSortType(), true);
                } else {
                    Object currentObj = CubeIndexLoader.getInstance().getGroup(sColumnKey);
                    if (currentObj instanceof DateMapGenerator) {
                        //两个日期相差
                        DateMapGenerator vGroup = (DateMapGenerator) currentObj;
                        // The second column's generator receives the first column's generator, so
                        // the order of first and second is kept.
                        map = vGroup.createTimeDeltraMap(hGroup, unit, getSortType());
                    } else {
                        FRContext.getLogger().error("error: current field is not Date field");
                    }
                }
            } else {
                FRContext.getLogger().error("error: current field is not Date field");
            }
        }
        return map;
    }


}
