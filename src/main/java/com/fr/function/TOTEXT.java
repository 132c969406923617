/*
 * Returns the text of a public static field of Consts whose name is the first argument in upper
 * case, read by reflection with a null target.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.script.AbstractFunction;
import com.fr.stable.Consts;
import com.fr.stable.script.Function;

public class TOTEXT extends AbstractFunction {

   public Object run(Object[] vls) {
	   String res = "";
	   try {
		   Class cls = Consts.class;

		   res = cls.getField(vls[0].toString().toUpperCase())
		           .get(null).toString();
        } catch (Exception ex) {
            // A missing field, a missing argument or a null field value all end here, leaving the
            // empty result.
            FRContext.getLogger().error(ex.getMessage());
        }
        return res;
    }
    
    public Function.Type getType() {
        return DELETE;
    }
    
    public String getCN() {
    	return "读取配置文件";
    }
    
    public String getEN() {
        return "read build.properties";
    }
}
