/*
 * Builds row filters for a target key from another summary widget's current selection and its
 * configured filters, so one widget can be driven by another. Both filter methods first resolve
 * the session, the bound widget and its named dimension target. They then walk two maps, the
 * values the session holds for that widget and the widget's own filter map. For each dimension
 * they build a column key, find the relation paths joining it to the target key's table, and
 * compute one group value index per path, OR-ing the paths together. createFilterIndex AND-s every
 * dimension's index into one result, while dealWithBind keeps each as a separate user-right column
 * key. Both then add the target's own user filter and recurse into the bound widget's own binding.
 */
package com.fr.bi.report.widget;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.filter.DateKeyTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeDeltraTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeTargetFilter;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.filter.DateDeltraFilter;
import com.fr.bi.cube.engine.result.filter.DateFilter;
import com.fr.bi.cube.engine.result.filter.NodeFilter;
import com.fr.bi.cube.engine.result.filter.NumberFieldFilter;
import com.fr.bi.cube.engine.result.filter.StringFilter;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.DateDeltraFilterColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.cube.engine.store.UserRightColumnKey;
import com.fr.bi.cube.engine.store.UserRightDateDeltraColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;
import com.fr.web.core.service.SessionDealWith;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only the two lookup names; the widget, target, selection and filters are looked up again
 * on every call, so changes in the session or report show up in the next call.
 */
public class BITargetBind implements ParseJSON{
    /**
     * Name of the widget whose selection drives this binding; it is used both to fetch the widget
     * from the report and to fetch that widget's selected values from the session.
     */
    private String bind_widget_name;
    /**
     * Name of the target inside the bound widget; the first target whose name equals it is used.
     */
    private String bind_target_name;

    /**
     * Leaves both names null until parseJSON sets them.
     */
    public BITargetBind(){

    }

    public BITargetBind(String widget_name, String target_name){
        this.bind_widget_name = widget_name;
        this.bind_target_name = target_name;
    }


    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if(jo.has("name_of_widget")){
            this.bind_widget_name = jo.getString("name_of_widget");
        }
        if(jo.has("name_of_target")){
            this.bind_target_name = jo.getString("name_of_target");
        }
    }

    /**
     * Returns one index of rows in the target key's table that meet every selection and filter of
     * the bound widget, or null when nothing restricts them. Conditions on different dimensions
     * are joined with AND; alternatives within one dimension (several relation paths, several
     * listed values) are joined with OR. For example, a selection of region East and product A
     * gives the East rows AND the product-A rows. Throws NoneAccessablePrivilegeException for an
     * unknown session or a selected dimension the target may not read.
     */
    public GroupValueIndex createFilterIndex(BITargetKey key, String sessionID){
        // The session info supplies both the report holding the bound widget and the values
        // currently selected in that widget.
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown session raises a privilege exception instead of returning null, so it cannot
        // be mistaken for the null result that means no filter.
        if(info == null){
            throw new NoneAccessablePrivilegeException();
        }
        GroupValueIndex result = null;
        BIWidget widget = info.getBIReport().getWidgetByName(bind_widget_name);
        // A missing widget or one that is not a summary widget contributes no filter, and null is
        // returned.
        if(!(widget instanceof BISumaryWidget)){
            return result;
        }
        BISumaryWidget sumaryWidget = (BISumaryWidget)widget;
        // Selected values keyed by dimension name; null means nothing is selected, and the whole
        // selection pass is skipped.
        Map currentRegion = info.getBindWidgetValue(bind_widget_name);
        BISumaryTarget[] targets =  sumaryWidget.getTargets();
        BISumaryTarget target = null;
        int targetLen = targets.length;
        // Linear search that stops at the first target whose name equals bind_target_name, so a
        // duplicate name later in the array is never used.
        for(int i = 0; i < targetLen; i++){
            BISumaryTarget current = targets[i];
            if(ComparatorUtils.equals(current.getName(), bind_target_name)){
                target = current;
                break;
            }
        }
        // Only a dimension target can create column keys and a summary key, so no match or any
        // other target type yields null.
        if(target == null || !(target instanceof BIDimensionTarget)){
            return result;
        }
        BIDimensionTarget dimension_target = (BIDimensionTarget) target;
        if(currentRegion != null){
            BIDimension[] dimensions = sumaryWidget.getDimensions();
            Set<Map.Entry<String, Object>> currentRegionSet = currentRegion.entrySet();
            Iterator<Map.Entry<String, Object>> it = currentRegionSet.iterator();
            // Running AND of all selected dimensions; it stays null until the first dimension
            // produces an index.
            GroupValueIndex last_result = null;
            while (it.hasNext()){
                Map.Entry<String, Object> current = it.next();
                // Entries whose name matches no dimension of the widget are ignored.
                BIDimension dimension = (BIDimension) CubeUtils.getTargetByName(current.getKey(), dimensions);
                if(dimension == null){
                    continue;
                }
                // A selected dimension the target may not read aborts the whole call with an
                // exception rather than being skipped.
                if(!dimension_target.hasAccessablePrivilege(dimension, info)){
                    throw new NoneAccessablePrivilegeException();
                }
                ColumnKey currentKey = dimension_target.createColumnKey(dimension);
                Object filter_value = current.getValue();
                // Each row of relationList is one join path from the dimension's table to the
                // target key's table; when there is no path the selection cannot restrict this
                // target, so the entry is skipped.
                BITableRelation[][] relationList  = CubeUtils.createNewRelationList(currentKey, key.createKey());
                if(relationList == null || relationList.length == 0){
                    continue;
                }
                // The branch is chosen by the column key's type; a key that is neither date,
                // number nor string adds nothing.
                if(currentKey instanceof DateColumnKey){
                    DateKey date_value = null;
                    // A JSON object is parsed into a new DateKey with any parse error ignored, so
                    // the DateKey is used in whatever state parsing left it; any other value is
                    // cast to String and parsed by the column key.
                    if(filter_value instanceof JSONObject){
                        date_value = new DateKey();
                        try {
                            date_value.parseJSON((JSONObject)filter_value);
                        } catch (Exception e) {
                        }
                    }
                    else{
                        date_value = ((DateColumnKey)currentKey).getDateValueFromString((String)filter_value);
                    }
                    // The filter uses the column key's date grouping and a one-element set holding
                    // the selected date.
                    DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey)currentKey).getGroupDate());
                    Set filter_value_set = new HashSet<DateKey>();
                    filter_value_set.add(date_value);
                    filter.setFilterSet(filter_value_set);

                    GroupValueIndex temp_result = null;
                    // The shared column key is given each path just before createIndex reads it,
                    // so each index is computed along that path; the per-path indexes are OR-ed
                    // because a row reachable by any path counts as matching.
                    for(BITableRelation[] relations : relationList){
                        currentKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(currentKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    // The first contributing dimension seeds last_result, and each later one
                    // narrows it with AND.
                    if(last_result == null){
                        last_result = temp_result;
                    }
                    else{
                        last_result = last_result.AND(temp_result);
                    }
                }
                else if(currentKey instanceof NumberColumnKey){
                    NumberTargetFilter filter = null;
                    // A time-delta key gets the TimeDeltraTargetFilter subclass; the rest of the
                    // branch handles both through the NumberTargetFilter type.
                    if(currentKey instanceof BITimeDeltraColumnKey){
                        filter = new TimeDeltraTargetFilter();
                    }
                    else{
                        filter = new NumberTargetFilter();
                    }
                    GroupValueIndex temp_result = null;
                    NumberGroup groups = ((NumberColumnKey)currentKey).getGroup();
                    NumberGroup.GroupInfo groupInfo = null;
                    // With no grouping on the column, the selected value becomes a group of just
                    // that value; with a grouping, the value's text is used to look up a group.
                    // Example: an ungrouped key with the text "42" parses to 42.0 and matches only
                    // that value.
                    if(groups == null && filter_value != null){
                        //目标值，找到目标值在对应表的那一行，有一个目标值是一个新组，没有共享组。
                        Number value = null;
                        if(filter_value instanceof Number){
                            value = (Number) filter_value;
                        }
                        else{
                            try {
                                // Text that does not parse as a number is logged and the whole
                                // entry is skipped, so this dimension adds no restriction.
                                value = new Double(Double.parseDouble(filter_value.toString()));
                            } catch (Exception e) {
                                FRContext.getLogger().error(e.getMessage(), e);
                                continue;
                            }
                        }
                        groupInfo = NumberGroup.GroupInfo.createOneValueGroup(value);

                    }
                    else{
                        // A null selected value leaves groupInfo null, whether or not the column
                        // is grouped.
                        if(filter_value != null){
                            groupInfo = ((NumberColumnKey)currentKey).getGroupInfo(filter_value.toString());
                        }
                    }
                    // With no group to match, the dimension is skipped instead of adding an empty
                    // index.
                    if(groupInfo == null){
                        continue;
                    }
                    filter.setGroupValues(groupInfo);

                    GroupValueIndex group_relation_result = null;
                    for(BITableRelation[] relations : relationList){
                        currentKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(currentKey, key);
                        if(group_relation_result == null){
                            group_relation_result = relation_result;
                        }
                        else{
                            group_relation_result = group_relation_result.OR(relation_result);
                        }
                    }
                    temp_result = group_relation_result;
                    if(last_result == null){
                        last_result = temp_result;
                    }
                    else{
                        last_result = last_result.AND(temp_result);
                    }
                }
                else if(currentKey instanceof StringColumnKey){
                    StringColumnKey stringKey = (StringColumnKey)currentKey;
                    // The selected value is cast to String and expanded by the column key into the
                    // set of strings the filter matches.
                    Set filter_value_set = stringKey.createFilterValueSet((String)filter_value);
                    StringTargetFilter filter =  new StringTargetFilter();
                    filter.setFilterSet(filter_value_set);
                    GroupValueIndex temp_result = null;
                    for(BITableRelation[] relations : relationList){
                        currentKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(currentKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    if(last_result == null){
                        last_result = temp_result;
                    }
                    else{
                        last_result = last_result.AND(temp_result);
                    }
                }
            }
            // Null here when every entry was skipped or nothing was selected, which the later
            // steps read as no restriction so far.
            result = last_result;
        }

        // Second pass over the bound widget's configured filters, keyed by dimension name with
        // NodeFilter values; each one narrows whatever the selection pass produced.
        Map filterMap = sumaryWidget.getFilterMap();
        if(filterMap != null){
            // Starting from the selection result makes the filter-map conditions AND onto it
            // rather than replace it.
            GroupValueIndex last_result = result;
            BIDimension[] dimensions = sumaryWidget.getDimensions();
            Set<Map.Entry<String, Object>> currentRegionSet = filterMap.entrySet();
            Iterator<Map.Entry<String, Object>> it = currentRegionSet.iterator();
            while (it.hasNext()){
                Map.Entry<String, Object> current = it.next();
                // This pass runs no privilege check on the dimension, unlike the selection pass.
                BIDimension dimension = (BIDimension) CubeUtils.getTargetByName(current.getKey(), dimensions);
                if(dimension == null){
                    continue;
                }
                ColumnKey currentKey = dimension_target.createColumnKey(dimension);
                NodeFilter nodeFilter = (NodeFilter)current.getValue();
                // A filter that shows every value restricts nothing, so it is skipped.
                if(nodeFilter.isAllShow()){
                    continue;
                }
                // The node filter may derive its own kind of column key, and every branch below is
                // chosen on this derived key rather than on the dimension's own key.
                ColumnKey filterKey = nodeFilter.createNewColumnKey(currentKey);
                BITableRelation[][] relationList  = CubeUtils.createNewRelationList(filterKey, key.createKey());
                if(relationList == null || relationList.length == 0){
                    continue;
                }
                // Checked before the plain date case, so any key of this type always gets a start
                // and end range filter.
                if(filterKey instanceof DateDeltraFilterColumnKey){
                    DateDeltraFilter dateFilter = (DateDeltraFilter)nodeFilter;
                    TimeTargetFilter filter = new TimeTargetFilter();
                    filter.setStart(dateFilter.getStart());
                    filter.setEnd(dateFilter.getEnd());
                    GroupValueIndex temp_result = null;
                    for(BITableRelation[] relations : relationList){
                        filterKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(filterKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    if(last_result == null){
                        last_result = temp_result;
                    }
                    else{
                        last_result = last_result.AND(temp_result);
                    }
                }
                else if(filterKey instanceof DateColumnKey){
                    // The DateFilter supplies its whole set of date keys, so one filter tests all
                    // of them along each path.
                    DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey)filterKey).getGroupDate());
                    DateFilter dateFilter = (DateFilter)nodeFilter;
                    filter.setFilterSet(dateFilter.getDateKeyFilterSet());

                    GroupValueIndex temp_result = null;
                    for(BITableRelation[] relations : relationList){
                        filterKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(filterKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    if(last_result == null){
                        last_result = temp_result;
                    }
                    else{
                        last_result = last_result.AND(temp_result);
                    }
                }
                else if(filterKey instanceof NumberColumnKey){
                    NumberTargetFilter filter = null;
                    if(filterKey instanceof BITimeDeltraColumnKey){
                        filter = new TimeDeltraTargetFilter();
                    }
                    else{
                        filter = new NumberTargetFilter();
                    }
                    GroupValueIndex temp_result = null;

                    // A number key can carry three kinds of node filter: a NumberFieldFilter that
                    // builds its own group info, a DateFilter whose values are read as numbers,
                    // and any other filter, which is treated as a StringFilter listing values.
                    if(nodeFilter instanceof NumberFieldFilter){
                        NumberFieldFilter numberFilter = (NumberFieldFilter)nodeFilter;
                        NumberGroup.GroupInfo groupInfo = numberFilter.createNumberGroupInfo();
                        filter.setGroupValues(groupInfo);
                        // This case calls createIndex once and sets no path from relationList on
                        // filterKey, unlike the other branches.
                        temp_result = filter.createIndex(filterKey, key);
                        if(last_result == null){
                            last_result = temp_result;
                        }
                        else{
                            last_result = last_result.AND(temp_result);
                        }
                    }
                    else if(nodeFilter instanceof DateFilter){
                        DateFilter dateFilter = (DateFilter)nodeFilter;
                        // Each value becomes its own one-value group; the reused filter's group is
                        // replaced before every createIndex call, and the per-value indexes are
                        // OR-ed.
                        Iterator filterIt = dateFilter.getSetValueIter();
                        while(filterIt.hasNext()){
                            Object filter_value = filterIt.next();
                            GroupValueIndex gvi = null;
                            //目标值，找到目标值在对应表的那一行，有一个目标值是一个新组，没有共享组。
                            Number value = null;
                            if(filter_value instanceof Number){
                                value = (Number) filter_value;
                            }
                            else{
                                try {
                                    value = new Double(Double.parseDouble(filter_value.toString()));
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                    // Only the unparsable value is dropped; the remaining values
                                    // still count.
                                    continue;
                                }
                            }
                            NumberGroup.GroupInfo groupInfo = NumberGroup.GroupInfo.createOneValueGroup(value);
                            filter.setGroupValues(groupInfo);
                            gvi = filter.createIndex(filterKey, key);
                            if(temp_result == null){
                                temp_result = gvi;
                            }
                            else{
                                temp_result = temp_result.OR(gvi);
                            }
                        }
                        if(last_result == null){
                            last_result = temp_result;
                        }
                        else{
                            last_result = last_result.AND(temp_result);
                        }
                    }
                    else{
                        // Each listed value is matched the way a selected number is matched in the
                        // selection pass; paths are OR-ed per value, and the values are then OR-ed
                        // with each other.
                        Set filter_value_set = ((StringFilter)nodeFilter).getFilterSet();
                        Iterator set_it = filter_value_set.iterator();
                        while (set_it.hasNext()){
                            Object filter_value = set_it.next();
                            NumberGroup groups = ((NumberColumnKey)filterKey).getGroup();
                            NumberGroup.GroupInfo groupInfo = null;
                            if(groups == null && filter_value != null){
                                //目标值，找到目标值在对应表的那一行，有一个目标值是一个新组，没有共享组。
                                Number value = null;
                                if(filter_value instanceof Number){
                                    value = (Number) filter_value;
                                }
                                else{
                                    try {
                                        value = new Double(Double.parseDouble(filter_value.toString()));
                                    } catch (Exception e) {
                                        FRContext.getLogger().error(e.getMessage(), e);
                                        // Drops only this value and moves on to the next one in
                                        // the set.
                                        continue;
                                    }
                                }
                                groupInfo = NumberGroup.GroupInfo.createOneValueGroup(value);
                            }
                            else{
                                if(filter_value != null){
                                    groupInfo = ((NumberColumnKey)filterKey).getGroupInfo(filter_value.toString());
                                }
                            }
                            if(groupInfo == null){
                                continue;
                            }
                            filter.setGroupValues(groupInfo);

                            GroupValueIndex group_relation_result = null;
                            for(BITableRelation[] relations : relationList){
                                filterKey.setRelationList(relations);
                                GroupValueIndex relation_result = filter.createIndex(filterKey, key);
                                if(group_relation_result == null){
                                    group_relation_result = relation_result;
                                }
                                else{
                                    group_relation_result = group_relation_result.OR(relation_result);
                                }
                            }
                            if(temp_result == null){
                                temp_result = group_relation_result;
                            }
                            else{
                                temp_result = temp_result.OR(group_relation_result);
                            }

                        }
                        if(last_result == null){
                            last_result = temp_result;
                        }
                        else{
                            last_result = last_result.AND(temp_result);
                        }
                    }
                }
                else if(filterKey instanceof StringColumnKey){
                    // Each listed string is expanded on its own with a fresh StringTargetFilter,
                    // and the results are OR-ed, so the dimension matches rows holding any of the
                    // listed strings.
                    Set set = ((StringFilter)nodeFilter).getFilterSet();
                    Iterator set_it = set.iterator();
                    GroupValueIndex temp_result = null;
                    while (set_it.hasNext()){
                        String filter_value = (String)set_it.next();
                        StringColumnKey stringKey = (StringColumnKey)filterKey;
                        Set filter_value_set = stringKey.createFilterValueSet(filter_value);
                        StringTargetFilter filter =  new StringTargetFilter();
                        filter.setFilterSet(filter_value_set);
                        GroupValueIndex relation_result = null;
                        for(BITableRelation[] relations : relationList){
                            filterKey.setRelationList(relations);
                            GroupValueIndex temp_relation_result = filter.createIndex(filterKey, key);
                            if(relation_result == null){
                                relation_result = temp_relation_result;
                            }
                            else{
                                relation_result = relation_result.OR(temp_relation_result);
                            }
                        }
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    if(last_result == null){
                        last_result = temp_result;
                    }
                    else{
                        last_result = last_result.AND(temp_result);
                    }
                }
            }
            // Only dimensions that produced an index change the result; an empty or fully skipped
            // filter map leaves the selection result as it was.
            result = last_result;
        }
        // The target's own summary key contributes its user filter when it has one;
        // calculateFilterIndex runs first so the index is computed before userFilter and
        // getFilterIndex read it.
        BITargetKey tKey = dimension_target.createSumaryKey();
        tKey.calculateFilterIndex();
        if(tKey.userFilter()){
            if(result == null){
                result = tKey.getFilterIndex();
            }
            else{
                result = result.AND(tKey.getFilterIndex());
            }
        }
        // The bound widget may be bound to yet another widget; recursing with the same target key
        // and session AND-s every link of that chain into the result.
        BITargetBind bind = sumaryWidget.getTargetBind();
        if(bind == null){
            return result;
        }
        GroupValueIndex gvi = bind.createFilterIndex(key, sessionID);
        if(result == null){
            result = gvi;
        }
        else{
            result = result.AND(gvi);
        }
        return result;
    }

    /**
     * Returns the separate condition keys of dealWithBind as an array, passing a null list through
     * as null.
     */
    public ColumnKey[] dealWithBindKeys(BITargetKey key, String sessionID){
        List ckList = this.dealWithBind(key, sessionID);
        if(ckList == null){
            return null;
        }
        return (ColumnKey[]) ckList.toArray(new ColumnKey[ckList.size()]);
    }

    /**
     * 通过控件联动返回过滤值
     */
    private List dealWithBind(BITargetKey key, String sessionID){
        // Walks the same selection, filter map, user filter and chained binding as
        // createFilterIndex, but wraps each dimension's OR-ed index in its own column key, with 0
        // as the second constructor argument, instead of AND-ing them together.
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if(info == null){
            throw new NoneAccessablePrivilegeException();
        }
        // Returned empty rather than null when the widget is not a summary widget or the target is
        // not a dimension target.
        List cklist = new ArrayList<ColumnKey>();
        BIWidget widget = info.getBIReport().getWidgetByName(bind_widget_name);
        if(!(widget instanceof BISumaryWidget)){
            return cklist;
        }
        BISumaryWidget sumaryWidget = (BISumaryWidget)widget;
        Map currentRegion = info.getBindWidgetValue(bind_widget_name);
        BISumaryTarget[] targets =  sumaryWidget.getTargets();
        BISumaryTarget target = null;
        int targetLen = targets.length;
        for(int i = 0; i < targetLen; i++){
            BISumaryTarget current = targets[i];
            if(ComparatorUtils.equals(current.getName(), bind_target_name)){
                target = current;
                break;
            }
        }
        if(target == null || !(target instanceof BIDimensionTarget)){
            return cklist;
        }
        BIDimensionTarget dimension_target = (BIDimensionTarget) target;
        if(currentRegion != null){
            BIDimension[] dimensions = sumaryWidget.getDimensions();
            Set<Map.Entry<String, Object>> currentRegionSet = currentRegion.entrySet();
            Iterator<Map.Entry<String, Object>> it = currentRegionSet.iterator();
            while (it.hasNext()){
                Map.Entry<String, Object> current = it.next();
                BIDimension dimension = (BIDimension) CubeUtils.getTargetByName(current.getKey(), dimensions);
                if(dimension == null){
                    continue;
                }
                // As in createFilterIndex, one forbidden selected dimension throws and no partial
                // list is returned.
                if(!dimension_target.hasAccessablePrivilege(dimension, info)){
                    throw new NoneAccessablePrivilegeException();
                }
                ColumnKey currentKey = dimension_target.createColumnKey(dimension);
                Object filter_value = current.getValue();
                BITableRelation[][] relationList  = CubeUtils.createNewRelationList(currentKey, key.createKey());
                if(relationList == null || relationList.length == 0){
                    continue;
                }
                if(currentKey instanceof DateColumnKey){
                    DateKey date_value = null;
                    if(filter_value instanceof JSONObject){
                        date_value = new DateKey();
                        try {
                            date_value.parseJSON((JSONObject)filter_value);
                        } catch (Exception e) {
                        }
                    }
                    else{
                        date_value = ((DateColumnKey)currentKey).getDateValueFromString((String)filter_value);
                    }
                    DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey)currentKey).getGroupDate());
                    Set filter_value_set = new HashSet<DateKey>();
                    filter_value_set.add(date_value);
                    filter.setFilterSet(filter_value_set);

                    GroupValueIndex temp_result = null;
                    for(BITableRelation[] relations : relationList){
                        currentKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(currentKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    // The selected date is passed as both start and end, so the key carries a
                    // range whose two ends are the same date, next to the computed index.
                    UserRightDateDeltraColumnKey ck = new UserRightDateDeltraColumnKey(currentKey, 0, temp_result, date_value, date_value);
                    cklist.add(ck);
                }
                else if(currentKey instanceof NumberColumnKey){
                    NumberTargetFilter filter = null;
                    if(currentKey instanceof BITimeDeltraColumnKey){
                        filter = new TimeDeltraTargetFilter();
                    }
                    else{
                        filter = new NumberTargetFilter();
                    }
                    GroupValueIndex temp_result = null;
                    // As in createFilterIndex, an ungrouped column gets a one-value group, and a
                    // grouped column looks up the group by the value's text.
                    NumberGroup groups = ((NumberColumnKey)currentKey).getGroup();
                    NumberGroup.GroupInfo groupInfo = null;
                    if(groups == null && filter_value != null){
                        Number value = null;
                        if(filter_value instanceof Number){
                            value = (Number) filter_value;
                        }
                        else{
                            try {
                                value = new Double(Double.parseDouble(filter_value.toString()));
                            } catch (Exception e) {
                                FRContext.getLogger().error(e.getMessage(), e);
                                continue;
                            }
                        }
                        groupInfo = NumberGroup.GroupInfo.createOneValueGroup(value);
                    }
                    else if(filter_value != null){
                        groupInfo = ((NumberColumnKey)currentKey).getGroupInfo(filter_value.toString());
                    }
                    if(groupInfo == null){
                        continue;
                    }
                    filter.setGroupValues(groupInfo);

                    GroupValueIndex group_relation_result = null;
                    for(BITableRelation[] relations : relationList){
                        currentKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(currentKey, key);
                        if(group_relation_result == null){
                            group_relation_result = relation_result;
                        }
                        else{
                            group_relation_result = group_relation_result.OR(relation_result);
                        }
                    }
                    temp_result = group_relation_result;
                    // One key per number dimension, holding the OR of its per-path indexes.
                    UserRightColumnKey ck = new UserRightColumnKey(currentKey, 0, temp_result);
                    cklist.add(ck);
                }
                else if(currentKey instanceof StringColumnKey){
                    StringColumnKey stringKey = (StringColumnKey)currentKey;
                    Set filter_value_set = stringKey.createFilterValueSet((String)filter_value);
                    StringTargetFilter filter =  new StringTargetFilter();
                    filter.setFilterSet(filter_value_set);
                    GroupValueIndex temp_result = null;
                    for(BITableRelation[] relations : relationList){
                        currentKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(currentKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    // One key per string dimension, built the same way from the expanded value
                    // set.
                    UserRightColumnKey ck = new UserRightColumnKey(currentKey, 0, temp_result);
                    cklist.add(ck);
                }
            }
        }

        // Each dimension that passes the checks here adds at most one key; as in
        // createFilterIndex, no privilege check is made in this pass.
        Map filterMap = sumaryWidget.getFilterMap();
        if(filterMap != null){
            BIDimension[] dimensions = sumaryWidget.getDimensions();
            Set<Map.Entry<String, Object>> currentRegionSet = filterMap.entrySet();
            Iterator<Map.Entry<String, Object>> it = currentRegionSet.iterator();
            while (it.hasNext()){
                Map.Entry<String, Object> current = it.next();
                BIDimension dimension = (BIDimension) CubeUtils.getTargetByName(current.getKey(), dimensions);
                if(dimension == null){
                    continue;
                }
                ColumnKey currentKey = dimension_target.createColumnKey(dimension);
                NodeFilter nodeFilter = (NodeFilter)current.getValue();
                if(nodeFilter.isAllShow()){
                    continue;
                }
                ColumnKey filterKey = nodeFilter.createNewColumnKey(currentKey);
                BITableRelation[][] relationList  = CubeUtils.createNewRelationList(filterKey, key.createKey());
                if(relationList == null || relationList.length == 0){
                    continue;
                }
                if(filterKey instanceof DateDeltraFilterColumnKey){
                    DateDeltraFilter dateFilter = (DateDeltraFilter)nodeFilter;
                    TimeTargetFilter filter = new TimeTargetFilter();
                    filter.setStart(dateFilter.getStart());
                    filter.setEnd(dateFilter.getEnd());
                    GroupValueIndex temp_result = null;
                    for(BITableRelation[] relations : relationList){
                        filterKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(filterKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    // The date-delta key keeps the filter's start and end next to its index.
                    UserRightDateDeltraColumnKey ck = new UserRightDateDeltraColumnKey(filterKey, 0, temp_result, dateFilter.getStart(), dateFilter.getEnd());
                    cklist.add(ck);
                }
                else if(filterKey instanceof DateColumnKey){
                    DateKeyTargetFilter filter = new DateKeyTargetFilter(((DateColumnKey)filterKey).getGroupDate());
                    DateFilter dateFilter = (DateFilter)nodeFilter;
                    filter.setFilterSet(dateFilter.getDateKeyFilterSet());

                    GroupValueIndex temp_result = null;
                    for(BITableRelation[] relations : relationList){
                        filterKey.setRelationList(relations);
                        GroupValueIndex relation_result = filter.createIndex(filterKey, key);
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    UserRightColumnKey ck = new UserRightColumnKey(filterKey, 0, temp_result);
                    cklist.add(ck);
                }
                else if(filterKey instanceof NumberColumnKey){
                    NumberTargetFilter filter = null;
                    if(filterKey instanceof BITimeDeltraColumnKey){
                        filter = new TimeDeltraTargetFilter();
                    }
                    else{
                        filter = new NumberTargetFilter();
                    }
                    GroupValueIndex temp_result = null;
                    if(nodeFilter instanceof NumberFieldFilter){
                        NumberFieldFilter numberFilter = (NumberFieldFilter)nodeFilter;
                        NumberGroup.GroupInfo groupInfo = numberFilter.createNumberGroupInfo();
                        filter.setGroupValues(groupInfo);
                        temp_result = filter.createIndex(filterKey, key);
                        // As in createFilterIndex, this case makes a single createIndex call and
                        // does not loop over the relation paths.
                        UserRightColumnKey ck = new UserRightColumnKey(filterKey, 0, temp_result);
                        cklist.add(ck);
                    }
                    else if(nodeFilter instanceof DateFilter){
                        DateFilter dateFilter = (DateFilter)nodeFilter;
                        Iterator filterIt = dateFilter.getSetValueIter();
                        while(filterIt.hasNext()){
                            Object filter_value = filterIt.next();
                            GroupValueIndex gvi = null;
                            //目标值，找到目标值在对应表的那一行，有一个目标值是一个新组，没有共享组。
                            Number value = null;
                            if(filter_value instanceof Number){
                                value = (Number) filter_value;
                            }
                            else{
                                try {
                                    value = new Double(Double.parseDouble(filter_value.toString()));
                                } catch (Exception e) {
                                    FRContext.getLogger().error(e.getMessage(), e);
                                    continue;
                                }
                            }
                            NumberGroup.GroupInfo groupInfo = NumberGroup.GroupInfo.createOneValueGroup(value);
                            filter.setGroupValues(groupInfo);
                            gvi = filter.createIndex(filterKey, key);
                            if(temp_result == null){
                                temp_result = gvi;
                            }
                            else{
                                temp_result = temp_result.OR(gvi);
                            }
                        }
                        // A key is added even when every value failed to parse, in which case the
                        // index it carries is null.
                        UserRightColumnKey ck = new UserRightColumnKey(filterKey, 0, temp_result);
                        cklist.add(ck);
                    }
                    else{
                        // Here each value is cast to String and always looked up as a group name,
                        // with no one-value group for an ungrouped column; values that name no
                        // group are skipped.
                        Set filter_value_set = ((StringFilter)nodeFilter).getFilterSet();
                        Iterator set_it = filter_value_set.iterator();
                        while (set_it.hasNext()){
                            String filter_value = (String)set_it.next();
                            NumberGroup.GroupInfo groupInfo = ((NumberColumnKey)filterKey).getGroupInfo(filter_value);
                            if(groupInfo == null){
                                continue;
                            }
                            filter.setGroupValues(groupInfo);

                            GroupValueIndex group_relation_result = null;
                            for(BITableRelation[] relations : relationList){
                                filterKey.setRelationList(relations);
                                GroupValueIndex relation_result = filter.createIndex(filterKey, key);
                                if(group_relation_result == null){
                                    group_relation_result = relation_result;
                                }
                                else{
                                    group_relation_result = group_relation_result.OR(relation_result);
                                }
                            }
                            if(temp_result == null){
                                temp_result = group_relation_result;
                            }
                            else{
                                temp_result = temp_result.OR(group_relation_result);
                            }

                        }
                        // A key is added even when every value was skipped, and it then carries a
                        // null index.
                        UserRightColumnKey ck = new UserRightColumnKey(filterKey, 0, temp_result);
                        cklist.add(ck);
                    }
                }
                else if(filterKey instanceof StringColumnKey){
                    Set set = ((StringFilter)nodeFilter).getFilterSet();
                    Iterator set_it = set.iterator();
                    GroupValueIndex temp_result = null;
                    while (set_it.hasNext()){
                        String filter_value = (String)set_it.next();
                        StringColumnKey stringKey = (StringColumnKey)filterKey;
                        Set filter_value_set = stringKey.createFilterValueSet(filter_value);
                        StringTargetFilter filter =  new StringTargetFilter();
                        filter.setFilterSet(filter_value_set);
                        GroupValueIndex relation_result = null;
                        for(BITableRelation[] relations : relationList){
                            filterKey.setRelationList(relations);
                            GroupValueIndex temp_relation_result = filter.createIndex(filterKey, key);
                            if(relation_result == null){
                                relation_result = temp_relation_result;
                            }
                            else{
                                relation_result = relation_result.OR(temp_relation_result);
                            }
                        }
                        if(temp_result == null){
                            temp_result = relation_result;
                        }
                        else{
                            temp_result = temp_result.OR(relation_result);
                        }
                    }
                    // One key per string dimension, carrying the OR over all listed strings and
                    // all paths.
                    UserRightColumnKey ck = new UserRightColumnKey(filterKey, 0, temp_result);
                    cklist.add(ck);
                }
            }
        }
        BITargetKey tKey = dimension_target.createSumaryKey();
        tKey.calculateFilterIndex();
        if(tKey.userFilter()){
            // The user filter is added as a key with no column, carrying only the summary key's
            // filter index.
            UserRightColumnKey ck = new UserRightColumnKey(null, 0, tKey.getFilterIndex());
            cklist.add(ck);
        }
        BITargetBind bind = sumaryWidget.getTargetBind();
        if(bind == null){
            return cklist;
        }
        // Keys from the chained binding are appended after this widget's own, so the list runs
        // selection keys, filter keys, user filter key, then the chain's keys.
        cklist.addAll(bind.dealWithBind(key, sessionID));
        return cklist;
    }
}
