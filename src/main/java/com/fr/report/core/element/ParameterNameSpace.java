/*
 * Answers formula variables from a CalculatorMap built from a parameter array or from a plain map.
 * The lookup uses the name's toString with one leading $ removed, so "$p" and "p" find the same
 * entry, and a null name gives null.
 */
package com.fr.report.core.element;

import com.fr.base.Parameter;
import com.fr.script.CalculatorMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

public class ParameterNameSpace extends AbstractNameSpace {
	
	public static ParameterNameSpace ofParameters(Parameter[] ps){
		return new ParameterNameSpace(CalculatorMap.create(ps));
	}
	
	public static ParameterNameSpace ofMap(Map map){
		return new ParameterNameSpace(CalculatorMap.create(map));
	}
	
	private CalculatorMap calculatorMap;
	
	private ParameterNameSpace(CalculatorMap cm){
		this.calculatorMap = cm;
	}
	
	public Object getVariable(Object nameobj, CalculatorProvider cal) {
		if(nameobj == null){
			return null;
		}
		String name = nameobj.toString();
		if(name.startsWith("$")){
			name = name.substring(1);
		}
		return this.calculatorMap.get(name);
	}
	
}
