/*
 * Sums maps key by key: a key seen for the first time keeps its value as given. Each later value
 * for that key is added as a double via Utils.objectToNumber, so {a:1} then {a:2, b:5} gives
 * {a:3.0, b:5}. Values that are not maps are ignored.
 */
package com.fr.data.util.function;

import com.fr.base.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DefineSumFunction extends AbstractDataFunction {
	private static final long serialVersionUID = 1L;
	
	private Map map = new HashMap();
	
	public void reset() {
		if(map!=null){
			map.clear();
		}
	}
	
	public void addData(Object value) {
		if(value instanceof Map){
			if(map == null){
				map = new HashMap();
			}
			Map valueMap = (Map)value;
			Set set =valueMap.entrySet();
			Iterator iter = set.iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				Object key = entry.getKey();
				if(map.containsKey(key)){
					Number sumValue = Utils.objectToNumber(map.get(key),false);	
					sumValue =  new Double(sumValue.doubleValue()+ Utils.objectToNumber(entry.getValue(),false).doubleValue());
					map.put(key, sumValue);
				}else{
					map.put(entry.getKey(),entry.getValue());
				}
			}
		}		
	}
	
	/**
	 * Returns the internal map itself, so a later reset or addData changes a map already handed
	 * out.
	 */
	public Object getResult() {
		return map;
	}
	
	public String getFormula() {
		return null;
	}
}
