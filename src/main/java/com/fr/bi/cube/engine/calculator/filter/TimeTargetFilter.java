/*
 * Filters rows by a date range on one column. parseJSON sets the optional start and end DateKeys
 * and the include/exclude flag. createIndex turns them into a GroupValueIndex of matching rows,
 * and AND intersects two such ranges. Each bound is either a fixed millisecond timestamp or a
 * relative date computed by CubeUtils from number/unit/type fields. The bounds must be set,
 * through parseJSON or the setters, before createIndex is called, because createIndex reads only
 * these fields.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.json.JSONObject;

public class TimeTargetFilter implements TargetFilter, UserRightFilter {

    /**
     * Either bound may be null, meaning the range is open on that side; both null means no
     * restriction.
     */
    private DateKey start,end;
    /**
     * 0 keeps rows inside the range; 1 keeps the rows outside it, which createIndex gets by
     * inverting the index.
     */
    private int type = 0;// 0包含 1 不包含

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields that equals compares, so equal filters always hash alike.
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        result = prime * result + type;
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
        TimeTargetFilter other = (TimeTargetFilter) obj;
        if (end == null) {
            if (other.end != null)
                return false;
        } else if (!end.equals(other.end))
            return false;
        if (start == null) {
            if (other.start != null)
                return false;
        } else if (!start.equals(other.start))
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone copies the field references, so the DateKeys are cloned to keep the copy
        // from sharing bound objects with this filter.
        TimeTargetFilter filter = (TimeTargetFilter) super.clone();
        if (start != null) {
            filter.start = (DateKey) this.start.clone();
        }
        if (end != null) {
            filter.end = (DateKey) this.end.clone();
        }
        return filter;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {

        // type is only overwritten when present, so a missing key keeps the current value (0 on a
        // fresh filter).
        if (jo.has("type")) {
            type = jo.getInt("type");
        }
        if (jo.has("range")) {
            JSONObject j = jo.getJSONObject("range");
            if (j.has("start")) {
                Object startd = j.get("start");
                if (startd instanceof JSONObject) {
                    // A relative bound with an offset: a number of 0 skips reading unit and type
                    // and uses 4 and 0 instead.
                    if (((JSONObject) startd).has("number")) {
                        int number = ((JSONObject) startd).getInt("number");
                        int unit = 4;
                        // This local type shadows the field, so the field's include/exclude flag
                        // is not touched here.
                        int type = 0;
                        if(number != 0){
                            unit = ((JSONObject) startd).getInt("unit");
                            type = ((JSONObject) startd).getInt("type");
                        }
                        start = CubeUtils.getDayKeyFromVarible(number, unit, type);
                    } else {
                        // A relative bound without a number uses only unit and type.
                        start = CubeUtils.getDayKeyFromVarible(((JSONObject) startd).getInt("unit"), ((JSONObject) startd).getInt("type"));
                    }
                } else {
                    // A plain value is read as epoch milliseconds.
                    start = CubeUtils.getDayKeyFormTimeInMillis(j.getLong("start"));
                }
            }
            // The end bound is parsed exactly like start.
            if (j.has("end")) {
                Object endd = j.get("end");
                if (endd instanceof JSONObject) {
                    if (((JSONObject) endd).has("number")) {
                        int number = ((JSONObject) endd).getInt("number");
                        int unit = 4;
                        int type = 0;
                        if(number != 0){
                            unit = ((JSONObject) endd).getInt("unit");
                            type = ((JSONObject) endd).getInt("type");
                        }
                        end = CubeUtils.getDayKeyFromVarible(number, unit, type);
                    } else {
                        end = CubeUtils.getDayKeyFromVarible(((JSONObject) endd).getInt("unit"), ((JSONObject) endd).getInt("type"));
                    }
                } else {
                    end = CubeUtils.getDayKeyFormTimeInMillis(j.getLong("end"));
                }
            }
        }
    }

    @Override
    public GroupValueIndex createIndex(ColumnKey targetDefine, BITargetKey tableKey) {

        // With no bounds, include returns an index of every row and exclude returns null. The row
        // count comes from a lookup by database, schema and table name.
        if (start == null && end == null) {
            TableIndex tk = CubeIndexLoader.getInstance().getTableIndex4Columns(tableKey.getDbName(), tableKey.getSchema(), tableKey.getTableName());
            return type == 0 ? LargeGroupValueIndex.createAllShowIndex(tk.getRowCount()) : null;
        } else if (start != null && end != null && start.compareTo(end) > 0) {
            TableIndex tk = CubeIndexLoader.getInstance().getTableIndex(tableKey);
            return type == 0 ? null : LargeGroupValueIndex.createAllShowIndex(tk.getRowCount());
        }
        // The column's group must be a DateMapGenerator; either bound may still be null here,
        // leaving that side open.
        GroupValueIndex index = ((DateMapGenerator) CubeIndexLoader.getInstance().getGroup(targetDefine)).createGroupValueIndex(start, end);
        // A null index is handled like the empty-range case above.
        if (index == null) {
            TableIndex tk = CubeIndexLoader.getInstance().getTableIndex(tableKey);
            return type == 0 ? null : LargeGroupValueIndex.createAllShowIndex(tk.getRowCount());
        }
        return type == 0 ? index : index.NOT();
    }

    /**
     * Intersects two ranges: the later start and the earlier end win, and a null bound defers to
     * the other filter's bound. For example, days 10..40 AND 20..open gives 20..40. The result
     * keeps the default type 0 whatever either input's type was.
     */
    private TimeTargetFilter and(TimeTargetFilter filter) {

        TimeTargetFilter timeFilter = new TimeTargetFilter();
        if (this.start == null) {
            timeFilter.start = filter.start;
        } else {
            if (filter.start == null) {
                timeFilter.start = this.start;
            } else {
                // When the starts are equal, smallThan is false, so this.start is kept.
                timeFilter.start = this.start.smallThan(filter.start) ? filter.start : this.start;
            }
        }
        if (this.end == null) {
            timeFilter.end = filter.end;
        } else {
            if (filter.end == null) {
                timeFilter.end = this.end;
            } else {
                timeFilter.end = this.end.largeThan(filter.end) ? filter.end : this.end;
            }
        }
        return timeFilter;
    }

    @Override
    public TargetFilter AND(TargetFilter filter) {
        // A filter of any other kind is ignored and this filter is returned unchanged.
        if (filter instanceof TimeTargetFilter) {
            return and((TimeTargetFilter) filter);
        }
        return this;
    }

    @Override
    public UserRightFilter AND(UserRightFilter filter) {
        if (filter instanceof TimeTargetFilter) {
            return and((TimeTargetFilter) filter);
        }
        return this;
    }

    @Override
    public boolean isAllShow() {
        // Looks only at the bounds, not at type.
        return start == null && end == null;
    }


    @Override
    public int size() {
        return 2;
    }

    public DateKey getStart() {
        return start;
    }

    public DateKey getEnd() {
        return end;
    }

    /**
     * Passing null opens the range on that side.
     */
    public void setStart(DateKey key) {
        this.start = key;
    }

    public void setEnd(DateKey key) {
        this.end = key;
    }
}
