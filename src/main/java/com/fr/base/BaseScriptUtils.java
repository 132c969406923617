/*
 * Collects the names that a condition, formula or parameter list depends on: cell references such
 * as A1 and parameter names, used to build dependence data.
 */
package com.fr.base;

import com.fr.data.core.Compare;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorUtils;
import antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utils借来公式和计算值, 用在Dependence构造上
 */
public class BaseScriptUtils {
	
	/**
	 * 根据条件关系, 得到条件的依赖
	 */
	public static  String[] getDependenceByCompare(Compare c) {
		// A Formula contributes the references in its text, a Parameter its own name, and any
		// other value nothing.
		Object value = c.getValue();
		if (value instanceof Formula) {
			return getDependenceByFormula(((Formula) value).getContent());
		} else if (value instanceof Parameter) {
			return new String[]{((Parameter) value).getName()};
		}
		return new String[] {};
	}
	
	/**
	 * 根据公式字符窜得到类似A1这样的依赖字符窜
	 */
	public static  String[] getDependenceByFormula(String formulaString) {
		List<String> list = new ArrayList<String>();
		try {
			// Cell references come first, then parameter names. If parsing fails the error is
			// logged and whatever was already collected is returned.
			ColumnRow[] cr_array = CalculatorUtils.relatedColumnRowArray(formulaString);
			for (int i = 0; i < cr_array.length; i++) {
				list.add(cr_array[i].toString());
			}
			list.addAll(Arrays.asList(Calculator.relatedParameters(formulaString)));
		} catch (ANTLRException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return list.toArray(new String[list.size()]);
	}
	
	/**
	 * 根据参数得到依赖
	 */
	public static  String[] getDependenceByParameter(Parameter[] parameters) {
		List<String> list = new ArrayList<String>();
		// Names keep the array order, and duplicates are kept.
		for (int i = 0; i < parameters.length; i++) {
			list.add(parameters[i].getName());
		}
		return list.toArray(new String[list.size()]);
	}

}
