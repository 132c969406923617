/*
 * Defines the difference between two date columns in one table. parseJSON builds the two operands:
 * each is either a current-date column fixed to today, or a bare BIDataColumn carrying only a
 * field name. It then copies the table and connection names into this object and both operands.
 * createColumnKey joins the two operand keys and the relation list into one time-difference key,
 * and access goes by the package name.
 */
package com.fr.bi.data;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * 两个时间维度的差值
 */
public class BITimeDeltraColumn extends BIAbstractTableDefine implements BITargetDimensionDefine{
	
	private BITargetDimensionDefine firstColumn;
	private BITargetDimensionDefine secondColumn;
	private String package_name;
	private BITableRelation[] relationList;


    public void parseJSON(JSONObject jo) throws Exception {
        // Today's key is taken once, so when both operands are "now" they share the same date.
        DateKey key = CubeUtils.getTodayAccurateToDay();
    	// If this key is absent, only an error is logged and firstColumn keeps its previous value,
    	// which is null on a fresh object.
    	if(jo.has("first_field_name")){
    		String first = jo.getString("first_field_name");
    		if(ComparatorUtils.equals(first, "__current_time_is_now__")){
    			firstColumn = new BICurrentDateColumn(key);
    		}else {
            	// Only the field name is set here; the table and connection names are filled in by
            	// the steps below.
            	BIDataColumn dc = new BIDataColumn();
            	dc.setFieldName(first);
            	firstColumn = dc;
            }
    	} else {
        	FRContext.getLogger().error("first_field_item is needed");
        }
    	if(jo.has("second_field_name")){
    		String second = jo.getString("second_field_name");
    		if(ComparatorUtils.equals(second, "__current_time_is_now__")){
    			secondColumn = new BICurrentDateColumn(key);
    		}else {
            	BIDataColumn dc = new BIDataColumn();
            	dc.setFieldName(second);
            	secondColumn = dc;
            }
    	} else {
        	FRContext.getLogger().error("second_field_item is needed");
        }
    	// These steps have to run after both operands are assigned, because they write the table
    	// and connection names into the operands.
    	if(jo.has("table_name")){
    		String table_name = jo.getString("table_name");
    		this.setTableName(table_name);
    		firstColumn.setTableName(table_name);
    		secondColumn.setTableName(table_name);
    	}
    	if(jo.has("connection_name")){
    		String db_name = jo.getString("connection_name");
    		this.setDbName(db_name);
    		firstColumn.setDbName(db_name);
    		secondColumn.setDbName(db_name);
    	}
        if(jo.has("package_name")){
            package_name = jo.getString("package_name");
        }
        // The relation array is rebuilt from scratch and is later handed to the combined key in
        // createColumnKey.
        if (jo.has("target_relation")) {
            JSONArray ja = jo.getJSONArray("target_relation");
            int len = ja.length();
            relationList = new BITableRelation[len];
            for (int i = 0; i < len; i++) {
                relationList[i] = new BITableRelation();
                relationList[i].parseJSON(ja.getJSONObject(i));
            }
        }
    	
    }

	@Override
	public ColumnKey createColumnKey() {
		// Each operand builds its own key, so a plain column goes through the cube index loader
		// and a current-date column builds its own.
		ColumnKey fk = firstColumn.createColumnKey();
		ColumnKey sk = secondColumn.createColumnKey();
		return new BITimeDeltraColumnKey(fk, sk, relationList);
	}

	@Override
	public boolean hasPackageAccessiblePrivilege(BIDesignSessionIDInfo sessionIDInfo) {
		return sessionIDInfo.isPackAvailableForDesign(package_name);
	}

}
