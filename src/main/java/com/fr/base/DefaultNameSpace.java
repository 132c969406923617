/*
 * Resolves built-in variables and function names for formula evaluation. getVariable maps a few
 * literal words and path names case-insensitively, then looks the name up in the calculator's
 * saved variables and then its saved session namespace. getMethod turns a function name into a
 * class, caching the class per upper-cased name, and returns a new instance on each call.
 */
package com.fr.base;

import com.fr.file.FunctionDef;
import com.fr.file.FunctionManager;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.InterpreterError;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A namespace that resolves FR built-in variables and functions.
 */
public final class DefaultNameSpace extends AbstractNameSpace {
  private static NameSpace instance = null;

  /**
   * Created on first request and shared afterwards.
   */
  public static NameSpace getInstance() {
	if (instance == null) {
		instance = new DefaultNameSpace();
	}
	return instance;
  }
  private DefaultNameSpace(){}
  /**
   * Maps upper-cased function name to its Class; each read and write holds this map's monitor.
   */
  private HashMap initedFunctionClasses = new HashMap();
  public Object getVariable(Object name, CalculatorProvider clr) {
	// FR variables
    if (name instanceof String) {
      String var = (String) name;
      // Matching ignores case, so "NULL", "Null" and "null" all return Primitive.NULL.
      if (var.equalsIgnoreCase("null")) {
        return Primitive.NULL;
      }
	  if (var.equalsIgnoreCase("nofilter")) {
		return Primitive.NOFILTER;
      }
      if (var.equalsIgnoreCase("true")) {
        return Boolean.TRUE;
      }
      if (var.equalsIgnoreCase("false")) {
        return Boolean.FALSE;
      }
      if ("FR_HOME".equalsIgnoreCase(var)) {
        return StableUtils.getInstallHome();

      }
      if ("ENV_HOME".equalsIgnoreCase(var)) {
    	return FRContext.getCurrentEnv().getPath();
      }
      
      // Decodes the core context bytes into a buffer and reads the PROJECTNAME field from the JSON
      // text; any decoding, encoding or JSON error is swallowed and the name falls through to the
      // thread-context lookup below.
      if ("lic_PROJECTNAME".equalsIgnoreCase(var)) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	byte[] vector = FRCoreContext.getBytes();
    	try {
    		FRCoreContext.decode(vector, bos);
		} catch (Exception e) {
		}
        
        try {
			JSONObject ret = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
			return ret.get("PROJECTNAME");
		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}
      }

    }
    return resloveFromThreadContext(name, clr);
  }
  
  /**
   * A leading "$" is dropped, so "$year" and "year" find the same entry. Saved variables are
   * checked first; only a null there goes on to the session namespace, and null comes back when
   * neither has the name.
   */
  private Object resloveFromThreadContext(Object name, CalculatorProvider clr) {
	Object value = null;
	if(name instanceof String) {
		String id = name.toString();
		if(id.startsWith("$")) {
			name = id.substring(1);
		}		
	}
  	Map savedVariables = (Map)Calculator.getSavedVariables();
  	if(savedVariables!=null) 
  		value = savedVariables.get(name);
  	if(value==null) {
  		NameSpace savedSessionNameSpace = (NameSpace)Calculator.getSavedSessionNameSpace();
	  	if(savedSessionNameSpace!=null) 
	  		value = savedSessionNameSpace.getVariable(name, clr);  		
  	}
  	return value;
  }

  /**
   * A non-string name, null included, raises InterpreterError naming the value and, when non-null,
   * its class.
   */
  public Function getMethod(Object name, CalculatorProvider clr) {
    if (!(name instanceof String)) {
      throw new InterpreterError(Inter.getLocText("Function_Name_Should_Not_Be")
    		 + name + (name != null ? (" " + name.getClass()) : ""));
    }
    // Upper-casing makes "sum" and "SUM" share one cache entry and the default class name
    // com.fr.function.SUM.
    String funcName = ((String) name).toUpperCase();
    Class funcClass = null;
    
    synchronized (initedFunctionClasses) {
    	funcClass = (Class)initedFunctionClasses.get(funcName);
    }
    
    if( funcClass == null){
    	
    	String funClassName = null;
	    //inject function manager
	    FunctionManager manager = FunctionManager.getInstance();
	    int len = manager.getFunctionDefCount();
	    // The loop does not stop at a match, so when several definitions share the name, the last
	    // one's class name is used.
	    for (int i = 0; i < len; i++) {
		       FunctionDef def = manager.getFunctionDef(i);
		       if(def.getName().equalsIgnoreCase(funcName)){
		    	   funClassName = def.getClassName();
		       }
		}
	    
	  
    	if(funClassName == null){
    		funClassName = "com.fr.function." + funcName;
    	}
    	try {
			 funcClass = GeneralUtils.classForName(funClassName);
		} catch (ClassNotFoundException e) {
			
			// A registered class that fails to load falls back to the class of the same name in
			// com.fr.function.
			if(!funClassName.equals("com.fr.function." + funcName)){
				try {
					funcClass = GeneralUtils.classForName("com.fr.function." + funcName);
					
				} catch (ClassNotFoundException ce) {
					
				}
			}
			
		}
    	
    }
    
   

    // Only found classes are cached; an unknown name is searched again on every call and returns
    // null.
    if (funcClass == null) {
      return null;
    }else{
      synchronized (initedFunctionClasses) {
        initedFunctionClasses.put(funcName, funcClass);
      }
    }
    
    Object func = null;
    try {
      // Each call gets its own Function instance, so function objects are never shared between
      // callers; a failure to instantiate is logged and returns null.
      func = funcClass.newInstance();
    } catch (Exception e) {
        FRContext.getLogger().error(e.getMessage(), e);
      return null;
    }

    return (Function) func;
  }

  public String toString() {
    return "FUNCTION_NAMESPACE";
  }
}
