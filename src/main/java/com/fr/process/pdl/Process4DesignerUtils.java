/*
 * Answers designer queries about a report by scanning every process definition held by
 * ProcessDefineCache. Each method merges the per-process results into a set and copies that set
 * into an array. Transition names come from every process, asked by book name. Parameter names,
 * parameters and multi-field parameters only come from processes whose hasBook is true. The sets
 * remove duplicates across processes, and only getParaNames returns a sorted order. Failures while
 * loading the cache are logged at WARNING level.
 */
package com.fr.process.pdl;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * 为Designer提供的一系列底层支撑方法
 */
public class Process4DesignerUtils {
	
	/**
	 * 根据报表名称获得所有transitions名字
	 */
	public static String[] getTransitionNamesByBook(String bookName){
		ProcessOB[] obs=null;
		try {
			obs=ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		Set hs=new HashSet();
		int len=obs.length;
		ProcessOB ob;
		for(int i=0;i<len;i++){
			ob=obs[i];
			// This method has no hasBook filter: every process is asked, and
			// getTransitionNames(bookName) decides what it adds.
			hs.addAll(ob.getTransitionNames(bookName));
		}
		String[] strs=new String[hs.size()];
		hs.toArray(strs);
		return strs;
	}
	/**
	 * 根据报表名称获得可能的参数名称
	 */
	public static String[] getParaNames(String bookName){
		ProcessOB[] obs=null;
		try {
			obs=ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		/**
		 * 使用TreeSet
		 */
		Set hs=new TreeSet(new Comparator(){
			public int compare(Object o1, Object o2) {
				return ComparatorUtils.compare(o1, o2);
			}
		});
		int len=obs.length;
		ProcessOB ob;
		for(int i=0;i<len;i++){
			ob=obs[i];
			if(ob.hasBook(bookName)){
				hs.addAll(ob.getAllParaNames());
			}
		}
		String[] strs=new String[hs.size()];
		hs.toArray(strs);
		return strs;
	}
	
	/**
	 * 根据报表名称获得可能的参数
	 */
	public static Parameter[] getParas(String bookName){
		ProcessOB[] obs=null;
		try {
			obs=ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// The HashSet removes duplicates by Parameter equals/hashCode, and the order of the
		// returned array is unspecified.
		Set hs=new HashSet();
		int len=obs.length;
		ProcessOB ob;
		for(int i=0;i<len;i++){
			ob=obs[i];
			if(ob.hasBook(bookName)){
				hs.addAll(ob.getSystem().getParameters());
			}
		}
		Parameter[] pms=new Parameter[hs.size()];
		hs.toArray(pms);
		return pms;
	}
	
	
	/**
	 * 包含所有的MultiFieldParas
	 */
	public static MultiFieldParameter[] getAllMultiFieldParas(String bookName){
		ProcessOB[] obs=null;
		try {
			obs=ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// Multi-field parameters from different processes are merged the same way, with duplicates
		// removed by equals/hashCode.
		Set hs=new HashSet();
		int len=obs.length;
		ProcessOB ob;
		for(int i=0;i<len;i++){
			ob=obs[i];
			if(ob.hasBook(bookName)){
				hs.addAll(ob.getAllMultiFieldPara());
			}
		}
		MultiFieldParameter[] mfps=new MultiFieldParameter[hs.size()];
		hs.toArray(mfps);
		return mfps;
	}
}
