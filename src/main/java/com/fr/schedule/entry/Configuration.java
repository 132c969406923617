/*
 * Holds a Properties object filled from a classpath resource and answers key lookups from it. The
 * default resource is the jdbc.properties file in this package, and configure returns this so
 * calls can be chained.
 */
package com.fr.schedule.entry;

import com.fr.base.FRContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置文件加载类
 */
public class Configuration {

	/** 属性类  **/
	private Properties properties = null;

	/**
	 * 构造函数
	 */
	public Configuration() {
		properties = new Properties();
	}

	/**
	 * 加载配置文件
	 * 
	 * @return 对象本身
	 */
	public Configuration configure() {
		return configure("/com/fr/schedule/entry/jdbc.properties");
	}

	/**
	 * 加载配置文件
	 * 
	 * @return 对象本身
	 */
	public Configuration configure(String resourcePath) {

		InputStream inputStream=Configuration.class.getResourceAsStream(resourcePath);

		if(properties == null){
			properties = new Properties();
		}

		try{
			// Each configure call loads into the same Properties, so keys from a later file
			// replace earlier values.
			properties.load(inputStream);
		}catch(IOException e){
			FRContext.getLogger().error(e.getMessage(), e);
		}

		return this;
	}

	/**
	 * 返回属性
	 * @param key
	 * @return 属性值 
	 */
	public String getProperty(String key){
		return properties.getProperty(key);
	}

}
