/*
 * Static access points for report-wide settings, most of them handed straight to GeneralContext:
 * locale, language, default values and the current Env. getResourceStream reads a resource through
 * the current Env and logs a localized message when a stream is found. setCurrentEnv stores a new
 * Env, notifies listeners and then resets default values, in that order. getCompanyName decodes
 * bytes from FRCoreContext, parses them as UTF-8 JSON and returns the decoded COMPANYNAME entry.
 */
package com.fr.base;

import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * 报表模块的全局设置.
 * 
 */
public class FRContext {
	
	private FRContext(){		
	}
	
	/**
	 * 获取当前的Locale
	 * @return 当前的Locale
	 */
	public static Locale getLocale() {
		return GeneralContext.getLocale();
	}
	
	/**
	 * 设置当前语言.
	 * @param language 当前语言.
	 */
	public static void setLanguage(int language) {
		GeneralContext.setLanguage(language);
	}
	
	/**
	 * 获取默认的Logger
	 * @return 默认的日志处理类
	 */
	public static FRLogger getLogger() {
		return FRLogger.getLogger();
	}
	
	/**
	 * 获取默认值生成器
	 * @return 默认值生成器
	 */
	public static DefaultValues getDefaultValues() {
		return GeneralContext.getDefaultValues();
	}
	
	/**
	 * 获取一个资源
	 * @param resourcePath 资源路径
	 * @return 资源输入流
	 */
	public static InputStream getResourceStream(String resourcePath) {
        Env env = getCurrentEnv();
        
        // No Env, a null stream from it, or any exception while reading all give null; exceptions
        // are dropped without logging.
        if(env != null){
    		try {
            	InputStream in = env.readResource(resourcePath);
            	if(in != null){
            		getLogger().info(new StringBuffer().append(Inter.getLocText("Load_Resource_File")).append(":\"").append(resourcePath).append("\".").toString());
            	}
            	return in;
    		} catch (Exception e) {
    		}
        }
		return null;
	}
	
    // 返回当前的Env.
    public static Env getCurrentEnv(){
    	return GeneralContext.getEnvProvider();
    }

    public static void setCurrentEnv(Env env){
    	// 在这里设置当前环境
    	GeneralContext.setEnvProvider(env);
    	//设置完当前环境 触发所有监听该事件的方法
    	GeneralContext.fireEnvChangeListener();
    	// 设置完环境之后重置默认值
    	GeneralContext.resetDefaultValues(); 
    }
    
    public static String getCompanyName(){
    	String companyName = "";
    	byte[] bc = FRCoreContext.getBytes();
    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
    	// A decoding failure is ignored. If the JSON parse or the COMPANYNAME lookup then throws,
    	// the empty string is returned.
    	try {
			FRCoreContext.decode(bc, bo);
		} catch (Exception e) {
		}
    	
    	try {
			JSONObject tmpJson = new JSONObject(new String(bo.toByteArray(),"UTF-8"));
			companyName = CodeUtils.cjkDecode(tmpJson.getString("COMPANYNAME"));
		} catch (Exception e) {
		}
		return companyName;
    }
}
