/*
 * Environment that reads and writes templates, configuration and resources inside a servlet web
 * application, built on the local file environment. The constructor calls setPath, which uses the
 * container's WEB-INF path when one exists. Otherwise packDeploy is set, and the path becomes the
 * env home joined with a name read from the war's warpath.xml. In pack mode resource reads and all
 * writes go to files under that path, copied out of the war on first use, while other reads come
 * straight from the war.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.dav.LocalEnv;
import com.fr.stable.Consts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.servlet.ServletContext;

/**
 * 自动处理从不同环境中读取模板、管理模板的抽象。
 * <p>
 * 
 */
public class ServerEnv extends LocalEnv {
	// 当前servletcontext
	private ServletContext servletContext = null;
	/**
	 * Set only by setPath and never reset; decides between war reads and local file copies.
	 */
	private boolean packDeploy = false;
	
	/**
	 * 构造函数。
	 * 
	 */
	public ServerEnv(ServletContext servletContext) {
		// from webapp get webinf path
		this.servletContext = servletContext;
		// servletContext must be assigned first, because setPath reads warpath.xml through it.
		setPath();
	}

	/**
	 * 判断模板是否存在。
	 * <p>
	 * 
	 */
	public boolean isTemplateExist(String path) throws Exception {
		// Only checks that the entry under WEB-INF/reportlets can be opened; the stream is closed
		// at once.
		if (path == null)
			return false;
		
		InputStream in = servletContext.getResourceAsStream(StableUtils.pathJoin(
				new String[]{ "/", "WEB-INF", "reportlets", path }));
		if (in == null)
			return false;
		in.close();
		return true;
	}

	/**
	 * 从项目中读取出对象。模板、配置及Resource文件
	 */
	public InputStream readBean(String path, String category) throws Exception {
		// In pack mode, categories containing "resources" go through the local file copy; every
		// other read comes from the war.
		if(isPackDeploy() && StringUtils.isNotEmpty(category) && category.indexOf("resources") != -1){
			return readResource(path, category);
		}
		
		return readFromWar(path, category);
	}
	
	/**
	 * getResourceAsStream gives null when the war holds no such entry.
	 */
	private InputStream readFromWar(String path, String category){
		return servletContext.getResourceAsStream(StableUtils.pathJoin(
				new String[]{ "/", "WEB-INF", category, path }));
	}
	
	/**
	 * 读取资源
	 */
	public InputStream readResource(String path) throws Exception {
		return readResource(path, "resources");
	}

	/**
	 * 读取资源
	 */
	public InputStream readResource(String path, String category) throws Exception {

		// Outside pack mode the parent's readBean handles the read.
		if(!isPackDeploy()){
			return super.readBean(path, category);
		}
		
		//封装war如需不改变原有结构必须在这里先从war中把文件拷贝到这里,否则读取不到
		return new FileInputStream(makeSureXMLExist(path, category));
	}
	
	//make sure xml in the env, InputStream=>file
	private File makeSureXMLExist(String path, String category) {
		//从war包中拷贝文件形成配置文件
		String fldPath = StableUtils.pathJoin(new String[]{ getPath(), category });
		String finalPath = StableUtils.pathJoin(new String[]{ fldPath, path });
		File file = new File(finalPath);
		try {
			// Copies only when the file is missing, so later changes to the local copy are kept.
			if(!file.exists()){
				Utils.copy(readFromWar(path, category), path, new File(fldPath));
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		
		// Returned even when the copy failed; opening a missing file then throws
		// FileNotFoundException.
		return new File(finalPath);
	}

	/**
	 * 写入项目中的对象。
	 */
	public OutputStream writeBean(String path, String category) throws Exception {
		if(!isPackDeploy()){
			return super.writeBean(path, category);
		}
		
		// The file is first copied from the war if needed, then FileOutputStream truncates it
		// before writing.
		return new FileOutputStream(makeSureXMLExist(path, category));
	}
	
	public boolean isPackDeploy(){
		return packDeploy;
	}
	
	//封装war如需不改变原有结构必须在这里设置应用名称命名
	public String getAppName() {
		// Pack mode reports the fixed Consts application name instead of the parent's.
		return isPackDeploy() ? Consts.WEB_APP_NAME : super.getAppName();
	}

	private void setPath(){
		path = WebUtils.getWebINFPath(servletContext);
		// A non-empty WEB-INF path means an unpacked deployment, so the path is final here.
		if(StringUtils.isNotEmpty(path)){
			return;
		}
		packDeploy = true;
		
		// Default folder name, replaced by the first line of warpath.xml when that entry exists.
		String specialName = "WebReport";
		try{
			InputStream is = readFromWar("warpath.xml", "resources");
			if(is != null){
				InputStreamReader inputStreamReader = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				specialName = reader.readLine();
			}
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage());
		}
		
        path = StableUtils.pathJoin(new String[]{Consts.getEnvHome(), specialName});
	}
}
