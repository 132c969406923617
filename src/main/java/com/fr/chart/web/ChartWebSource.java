/*
 * Keeps objects in a static two-level map, from session id to temp id to object, shared by every
 * request in the process. ChartHyperPoplink puts its data here, and the two web actions read from
 * it. A session's inner map is created on its first put, and clear drops the whole session at
 * once.
 */
package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.chart.chartattr.ChartPainter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of per-session maps from temp id to object; the map is static and synchronized.
 */
public class ChartWebSource {

	private static Map sessionMap = Collections.synchronizedMap(new HashMap());
	
	public static void putChartSource(String sessionID, String tempID, Object obj){
		// The check and the put share one lock, so two first puts for a session cannot each create
		// an inner map and lose an entry.
		synchronized (sessionMap) {
			if(sessionMap.get(sessionID) == null){
				sessionMap.put(sessionID, Collections.synchronizedMap(new HashMap()));
			}
			((Map)sessionMap.get(sessionID)).put(tempID, obj);
		}
	}
	
	public static Object getChartSource(String sessionID, String tempID) {
		Map dataMap = (Map) sessionMap.get(sessionID);
		if (dataMap != null) {
			return dataMap.get(tempID);
		}
        return null;
    }  
    
    /**
     * For an unknown session dataMap is null; the resulting exception, like a value of another
     * type, is logged and null is returned.
     */
    public static ChartPainter getChartPainter(String sessionID, String tempID) {
        Map dataMap = (Map) sessionMap.get(sessionID);
        ChartPainter chartPainter = null;
        try{
        	chartPainter = (ChartPainter) dataMap.get(tempID);
        }catch(Exception e){
        	FRContext.getLogger().error("Null ChartPainter : " + e.getMessage(), e);
        }
        return chartPainter;
    }
    
    /**
     * The session must already be present in the map.
     */
    public static void removeChartSource(String sessionID, String tempID){
    	((Map)sessionMap.get(sessionID)).remove(tempID);
    }
	
	public static void clear(String sessionID){
		sessionMap.remove(sessionID);
	}
	
	public static boolean containsChartSource(String sessionID, String tempID){
		Map map = (Map)sessionMap.get(sessionID);
		if(map==null){
			return false;
		}else{
			return map.containsKey(tempID);
		}
	}
}
