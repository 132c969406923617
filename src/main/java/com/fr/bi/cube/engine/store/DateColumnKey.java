/*
 * Reads a date column bucketed by the date part held in group, together with the inherited sort
 * direction. Both value-map methods fetch the column's DateMapGenerator from CubeIndexLoader and
 * ask it for a map keyed by a DateGetGroupKey. The iterator variant narrows the map to a
 * DateKeyRange when one is passed as the value. getDateValueFromString turns a displayed group
 * label back into a DateKey for the same date part.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DateKeyRange;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BITableDefine;

import java.util.Iterator;

/**
 * 按日期分组读取值的key
 *
 */

public class DateColumnKey extends BIFieldColumnKey {

    private static final long serialVersionUID = -4451239468202026261L;

    private int group;

    public DateColumnKey(int group, int sortType) {
        // A null column key leaves empty table names and column index 0.
        super(null, sortType);
        this.group = group;
    }

    public DateColumnKey(ColumnKey key, int group, int sortType) {
        super(key, sortType);
        this.group = group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    @Override
    public Iterator createValueMapIterator(BITableKey key, Object value) {
        // Assumes the loaded group is a DateMapGenerator; any other type makes the cast throw.
        DateMapGenerator map = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(this);
        CubeCollectionGetter gMap = map.createMap(value instanceof DateKeyRange ? new DateGetGroupKey(((DateKeyRange) value).getStart(), ((DateKeyRange) value).getEnd(), group, getSortType())
                : map.createDateGetGroupKey(group, getSortType()));
        return gMap == null ? null : gMap.entrySet().iterator();
    }

    @Override
    public CubeCollectionGetter createFilterValueMap(BITableDefine define){
        DateMapGenerator map = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(this);
        return map.createMap(map.createDateGetGroupKey(group, getSortType()));
    }

    public int getGroupDate() {
        return group;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + group;
        return result;
    }

    /**
     * Matches table, column, relations and sort type as equals does but ignores the date part, so
     * keys that differ only in group compare equal here.
     */
    public boolean equalsWithOutGroup(Object obj){
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateColumnKey other = (DateColumnKey) obj;

        if (group != other.group)
            return false;
        return true;
    }

    /**
     * 时间属性转换
     *
     * @param value 原生属性观察值
     * @return  转换后时间属性观察值
     */
    public DateKey getDateValueFromString(String value){
        DateKey dateKey = new DateKey();
        // Group values other than 0 to 4 return an empty DateKey; in groups 0 to 3 a missing
        // marker or non-numeric text throws.
        switch (group){
            case 0:
            int index =  value.indexOf("年");
            int year = Integer.parseInt(value.substring(0,index));
            dateKey.set(0,year);
            String remain = value.substring(index+1);
            index = remain.indexOf("月");
            int month = Integer.parseInt(remain.substring(0,index));
            // The month number from the label is stored minus one, e.g. 12 becomes 11 in slot 2;
            // slot 4 then takes the day.
            dateKey.set(2,month - 1);
            remain = remain.substring(index + 1);
            int day = Integer.parseInt(remain.substring(0,remain.indexOf("日")));
            dateKey.set(4,day);
            break;
            case 1:
            int dIndex =  value.indexOf("年");
            int dYear = Integer.parseInt(value.substring(0,dIndex));
            dateKey.set(0,dYear);
            break;
            case 2:
            int qIndex = value.indexOf("季度");
            // Reads the digits between the ordinal marker and the quarter marker, e.g. 第3季度 sets
            // slot 1 to 3.
            int quarter = Integer.parseInt(value.substring(value.indexOf("第") + 1,qIndex));
            dateKey.set(1,quarter);
            break;
            case 3:
            int mIndex = value.indexOf("月份");
            int month1 = Integer.parseInt(value.substring(0,mIndex));
            // As in group 0, the month is stored minus one, e.g. 12月份 sets slot 2 to 11.
            dateKey.set(2,month1-1);
            break;
            case 4:
            int wIndex = value.indexOf("星期");
            // The text after the two-character weekday marker is converted by CubeUtils; an
            // unknown name gives -1 and leaves slot 3 unset.
            int week = CubeUtils.getWeekValue(value.substring(wIndex + 2,value.length()));
            if (week!=-1){
                dateKey.set(3,week);
            }
            break;
        }

        return dateKey;
    }

    public boolean isFilterByNoneValue() {
        return true;
    }

}
