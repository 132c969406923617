/*
 * Stores SystemOfProcesses definitions as "<name>.xml" files in a "system" subfolder of the
 * process folder, using ProcessIOUtils.PROCESS for the path. Reading checks the root tag and fills
 * a new SystemOfProcesses. Writing creates the file or overwrites it with the output of the
 * system's writeXML. All file operations pass through generatePath's containment check. Unlike
 * ProcessIOUtils.readProcess, a missing file is not turned into null.
 */
package com.fr.process.pdl.io;

import com.fr.base.FRContext;
import com.fr.base.io.XMLReadHelper;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 存取流程系统的工具类
 */
public class SystemIOUtils {
	public static final String SYSTEM="system";
	public static final String TYPE=".xml";
	
	/**
	 * 读取System
	 * @param systemName 系统名
	 * @return System
	 * @throws Exception 内部错误
	 */
	public static SystemOfProcesses readSystem(String systemName) throws Exception{
		InputStream is=getSystemStream(systemName);
		// The stream is handed to the reader and closed below.
		XMLableReader reader=XMLReadHelper.createXMLableReader(is, "UTF-8");
		// The root element must be SystemOfProcesses before any content is read into the new
		// object.
		if(!reader.getTagName().equals("SystemOfProcesses")){
			throw new Exception("Process XML Wrong!");
		}
		SystemOfProcesses system=new SystemOfProcesses();
		reader.readXMLObject(system);
		is.close();
		return system;
	}
	
	/**
	 * 写入Sytem
	 * @param system 系统
	 * @throws Exception 内部错误
	 */
	public static void writeSystem(SystemOfProcesses system) throws Exception{
		// The file name comes from getSystemName, so two systems with the same name share one
		// file.
		OutputStream os=getOutputStream(system.getSystemName());
		XMLPrintWriter writer=XMLPrintWriter.create(os);
		system.writeXML(writer);
		writer.flush();
		// The writer is closed before the stream so its buffered output is written first.
		writer.close();
		os.flush();
		os.close();
	}
	
	/**
	 * 删除xml文件
	 * @param systemName 系统名称
	 * @throws Exception 内部错误
	 */
	public static void removeSystemFile(String systemName) throws Exception{
		File file=new File(generatePath(systemName));
		if(file.exists())
			file.delete();
	}
	
	private static OutputStream getOutputStream(String systemName) throws Exception{
		File file=new File(generatePath(systemName));
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		if(!file.exists())
			file.createNewFile();
		// FileOutputStream truncates an existing file, so the old system definition is fully
		// replaced.
		FileOutputStream fos=new FileOutputStream(file);
		return fos;
	}
	
	private static InputStream getSystemStream(String systemName) throws Exception {
		File file=new File(generatePath(systemName));
		// There is no existence check here, so a missing file throws FileNotFoundException up to
		// readSystem's caller.
		return new FileInputStream(file);
	}
	
	private static String generatePath(String systemName){
		StringBuffer sb=new StringBuffer();
		// For an environment path /env and the name s, this gives folder /env/<PROCESS>/system and
		// path /env/<PROCESS>/system/s.xml.
		sb.append(FRContext.getCurrentEnv().getPath()).append(File.separator).append(ProcessIOUtils.PROCESS).append(File.separator).append(SYSTEM);
		String folder=sb.toString();
		sb.append(File.separator).append(systemName).append(TYPE);
		String path=sb.toString();
		checkInFolder(folder, path, systemName);
		return path;
	}
	
	private static void checkInFolder(String folder, String path, String name){
		try {
			String base=new File(folder).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			// The same containment rule as ProcessIOUtils, based on the system folder. A name like
			// "../x" resolves to /env/<PROCESS>/x.xml and is rejected.
			if(!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)){
				throw new IllegalArgumentException("Invalid system name: " + name);
			}
		} catch (IOException e) {
			// If a canonical path cannot be computed, the name is rejected as invalid.
			throw new IllegalArgumentException("Invalid system name: " + name);
		}
	}
}
