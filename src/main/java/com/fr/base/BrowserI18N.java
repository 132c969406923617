/*
 * Looks up browser-facing localized text for a fixed set of four locales, preferring bundles that
 * the current environment supplies over the product's built-in bundles. The static block loads
 * both kinds once per locale when the class loads, and makes plain English share the US bundles.
 * getLocText then tries the user bundle, then the built-in one, and finally returns the key
 * itself.
 */
package com.fr.base;

import com.fr.general.Inter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class BrowserI18N {

	private static Map userDefinedResourceBundleMap = new HashMap();
	private static Map internalResourceBundleMap = new HashMap();
	private static final String BASE_NAME = "fr";
	private static Locale[] locales = new Locale[] {
		Locale.CHINA,
		Locale.TAIWAN,
		Locale.JAPANESE,
		Locale.US
	};
	
	static {
		for (int i = 0; i < locales.length; i++) {
	        Locale locale = locales[i];
			
	        // The file name is fr plus the locale string, for example fr_zh_CN.properties for
	        // CHINA or fr_ja.properties for JAPANESE.
	        String baseName = BASE_NAME;
	        String lan = locale.toString();
	        if (lan.length() > 0) {
	            baseName += "_" + lan;
	        } else if (locale.getVariant().length() > 0) {
	            baseName += "___" + locale.getVariant();
	        }
	        String propertiesPath = baseName + ".properties";
	        
	        //根据环境, 读取用户定义的国际化信息
	        PropertyResourceBundle userDefined = null;
			// A missing or unreadable file is ignored and leaves that locale without a user
			// bundle.
			try {
		        userDefined = new PropertyResourceBundle(FRContext.getCurrentEnv().readResource(propertiesPath));
			} catch (Exception e2) {
				//decare nothing
			}
			
			if (userDefined != null) {
				userDefinedResourceBundleMap.put(locale, userDefined);
			}
	        
	        //读取产品默认的国际化信息
		    ResourceBundle internal = ResourceBundle.getBundle("com/fr/general/locale/fr", locale, BrowserI18N.class.getClassLoader());
		    if(internal != null){
		    	internalResourceBundleMap.put(locale, internal);
		    }
		}
		
	    //英文使用美国英语的国际化信息
	    if (userDefinedResourceBundleMap.containsKey(Locale.US)) {
	    	userDefinedResourceBundleMap.put(Locale.ENGLISH, userDefinedResourceBundleMap.get(Locale.US));
	    }
	    if (internalResourceBundleMap.containsKey(Locale.US)) {
	    	internalResourceBundleMap.put(Locale.ENGLISH, internalResourceBundleMap.get(Locale.US));
	    }	
	}
	
	
	private static String getInternalLocText(String string, Locale locale) {
		ResourceBundle rb = (ResourceBundle)internalResourceBundleMap.get(locale);
		// A locale outside the loaded set logs an error and falls back to the zh_CN bundle. A
		// missing key there is not caught, unlike the path below, where the key itself is
		// returned.
		if (rb == null) {
			FRContext.getLogger().error(Inter.getLocText("NS_browser_lang"));
			return ((ResourceBundle)internalResourceBundleMap.get(Locale.SIMPLIFIED_CHINESE)).getString(string);
		}
		
		try {
			return rb.getString(string);
		} catch (MissingResourceException e) {
			return string;
		}
	}
	
	public static String getLocText(String string, Locale locale) {
		ResourceBundle rb = (ResourceBundle)userDefinedResourceBundleMap.get(locale);
		if (rb == null) {
			return getInternalLocText(string, locale);
		}
		
		try {
			return rb.getString(string);
		} catch (Exception e) {
		}
		
		return getInternalLocText(string, locale);
		
	}
	
}
