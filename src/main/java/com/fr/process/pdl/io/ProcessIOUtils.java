/*
 * Converts process-definition parts to and from XML, and stores whole ProcessOB definitions as
 * "<name>.xml" files in the PROCESS folder under the current environment path. The collection
 * helpers come in pairs. Writers emit a wrapping tag and then call each element's own writeXML.
 * Readers walk the child nodes and rebuild the elements, creating Task and TriggerTransition
 * objects from the class named in their "class" attribute. Every file operation goes through
 * generatePath, which rejects names that resolve outside that folder. Read results are HashSets,
 * so element order is not kept.
 */
package com.fr.process.pdl.io;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.io.XMLReadHelper;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.transition.ConditionTransition;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 存取不同对象方便工具类
 */
public class ProcessIOUtils {
	public static final String PROCESS=FSConstants.PLATE.PROCESS;
	public static final String TYPE=".xml";
	
	/**
	 * 写入集合类对象
	 * @param ctArray 条件分支集合
	 * @param writer  writer
	 */
	public static void writeTriggerTransitions(ConditionTransition[] ctArray,XMLPrintWriter writer){
		// readTriggerTransitions only picks up children tagged TriggerTransition that carry a
		// class attribute, so a round trip depends on each writeXML emitting that form.
		writer.startTAG("TriggerTransitions");
		for(int i=0,len=ctArray.length;i<len;i++)
			ctArray[i].writeXML(writer);
		writer.end();
	}
	
	/**
	 * 读取集合类对象
	 * @param reader factory
	 * @return 条件分支集合
	 */
	public static ConditionTransition[] readTriggerTransitions(XMLableReader reader) {
		// A HashSet, so transitions equal by equals collapse and the write order is lost.
		final Set ctSet= new HashSet();
		reader.readXMLObject(new XMLReadable(){
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
                	if(reader.getTagName().equals("TriggerTransition")){
                		String className=reader.getAttrAsString("class", null);
                		try {
							// The class is loaded by name from the attribute and needs an
							// accessible no-arg constructor. If that fails, the error is printed,
							// this element is skipped, and reading goes on with the next child.
							ConditionTransition ct=(ConditionTransition)GeneralUtils.classForName(className).newInstance();
							reader.readXMLObject(ct);
							ctSet.add(ct);
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
                	}
                }
			}
	    });
		// An empty result gives null, not an empty array, unlike the other readers, which return
		// empty sets.
		if(ctSet.size()<1)
			return null;
		return (ConditionTransition[])ctSet.toArray(new ConditionTransition[ctSet.size()]);
	}
	
	/**
	 * 写set Transition
	 * @param seTransition 集合
	 * @param writer writer
	 */
	public static void writeSetTransition(Set seTransition,XMLPrintWriter writer){
		writer.startTAG("Transitions");
		// Each element is cast to TransitionImpl, so any other type in the set throws
		// ClassCastException.
		Iterator it=seTransition.iterator();
		while(it.hasNext()){
			((TransitionImpl)it.next()).writeXML(writer);
		}
		writer.end();
	}
	
	/**
	 * 读取 Set transition
	 * @param reader factory
	 * @return transition集合
	 */
	public static Set readSetTransition(XMLableReader reader){
		final Set set=new HashSet();
		reader.readXMLObject(new XMLReadable(){
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
                	// Every child node is read as a TransitionImpl, whatever its tag name.
                	TransitionImpl ti=new TransitionImpl();
					ti.readXML(reader);
					set.add(ti);
                }
			}
	    });
		return set;
	}
	
	/**
	 * 写入参数
	 * @param parameters 参数集合
	 * @param writer writer
	 */
	public static void writeSetParameters(Set parameters,XMLPrintWriter writer){
		// An empty set writes nothing at all, not even an empty parameters element.
		if(parameters.size()<1)
			return;
		StableXMLUtils.writeParameters(writer, (Parameter[])parameters.toArray(new Parameter[parameters.size()]));
	}
	
	/**
	 * 读取参数
	 * @param reader factory
	 * @return 参数集合
	 */
	public static Set readSetParameters(XMLableReader reader){
		Parameter[] parameters=BaseXMLUtils.readParameters(reader);
		// Wrapping the array in a HashSet collapses parameters that are equal by equals.
		return new HashSet(Arrays.asList(parameters));
	}
	
	/**
	 * 写入 set tasks
	 * @param tasks set
	 * @param writer writer
	 */
	public static void writeSetTasks(Set tasks,XMLPrintWriter writer){
		// An empty set writes no Tasks tag.
		if(tasks.size()<1)
			return;
		writer.startTAG("Tasks");
		Iterator it=tasks.iterator();
		while(it.hasNext()){
			((Task)it.next()).writeXML(writer);
		}
		writer.end();
	}
	
	/**
	 * 读取 任务集合
	 * @param reader factory
	 * @return 任务集合
	 */
	public static Set readSetTasks(XMLableReader reader){
		final Set set=new HashSet();
		reader.readXMLObject(new XMLReadable(){
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					// Only children tagged Task are read, and any other child tag is ignored.
					if(reader.getTagName().equals("Task")){
						String className=reader.getAttrAsString("class", null);
						try {
							Task task=(Task)GeneralUtils.classForName(className).newInstance();
							reader.readXMLObject(task);
							set.add(task);
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
	    });
		return set;
	}
	
	/**
	 * 删除文件流程
	 * @param processName 流程名字
	 * @throws Exception 内部错误
	 */
	public static void removeProcessFile(String processName) throws Exception{
		File file=new File(generatePath(processName));
		// A missing file is a no-op. The path check in generatePath still runs first and can
		// throw.
		if(file.exists())
			file.delete();
	}
	
	/**
	 * 读取流程
	 * @param processName 流程名字
	 * @return 流程
	 * @throws Exception 内部错误
	 */
	public static ProcessOB readProcess(String processName) throws Exception{
		InputStream is=getProcessStream(processName);
		// A missing file gives null, and getProcessStream has already logged it.
		if(is==null)
			return null;
		try {
			// Reading uses this stream, which is closed below on every path.
			XMLableReader reader=XMLReadHelper.createXMLableReader(is, "UTF-8");
			if(reader==null){
				return null;
			}
			// The root element must be ProcessOB, or the file is refused before any fields are
			// read.
			if(!reader.getTagName().equals("ProcessOB")){
				throw new Exception("Process XML Wrong!");
			}
			ProcessOB ob=new ProcessOB();
			reader.readXMLObject(ob);
			return ob;
		} finally {
			is.close();
		}
	}
	
	/**
	 * 写入流程
	 * @param ob 流程
	 * @throws Exception 内部错误
	 */
	public static void writeProcess(ProcessOB ob) throws Exception{
		String processName=ob.getName();
		// The name becomes the file name, so an empty name throws before any file or folder is
		// created.
		if(StringUtils.isEmpty(processName)){
			throw new Exception("Process Name cann't be NULL!");
		}
		OutputStream os=getOutputStream(processName);
		// The writer is flushed and closed before the underlying stream, so its buffered output
		// reaches the file.
		XMLPrintWriter writer=XMLPrintWriter.create(os);
		ob.writeXML(writer);
		writer.flush();
		writer.close();
		os.flush();
		os.close();
	}
	
	private static InputStream getProcessStream(String processName) throws Exception{
		File file=new File(generatePath(processName));
		if(!file.exists()){
			FRLogger.getLogger().info(new StringBuffer().append("File named ").append(processName).append(" for process doesn't exsits!").toString());
			return null;
		}
	    return new FileInputStream(file);
	}
	
	private static OutputStream getOutputStream(String processName) throws Exception{
		File file=new File(generatePath(processName));
		// The first write creates the process folder if it does not exist yet.
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		if(!file.exists())
			file.createNewFile();
		// FileOutputStream truncates an existing file, so writing a process replaces its earlier
		// definition.
		return new FileOutputStream(file);
	}
	
	private static String generatePath(String processName){
		StringBuffer sb=new StringBuffer();
		// For an environment path /env and the name a, this gives folder /env/<PROCESS> and path
		// /env/<PROCESS>/a.xml.
		sb.append(FRContext.getCurrentEnv().getPath()).append(File.separator).append(PROCESS);
		String folder=sb.toString();
		sb.append(File.separator).append(processName).append(TYPE);
		String path=sb.toString();
		// The check runs before the path is returned, so every read, write and delete goes through
		// it.
		checkInFolder(folder, path, processName);
		return path;
	}
	
	private static void checkInFolder(String folder, String path, String name){
		try {
			String base=new File(folder).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			// Adding a trailing separator makes a sibling folder that shares the prefix fail. For
			// example, base /env/p does not accept /env/p2/a.xml. A name like "../x" resolves to
			// /env/x.xml and is rejected.
			if(!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)){
				throw new IllegalArgumentException("Invalid process name: " + name);
			}
		} catch (IOException e) {
			// If a canonical path cannot be computed, the name is treated as invalid instead of
			// being let through.
			throw new IllegalArgumentException("Invalid process name: " + name);
		}
	}
}
