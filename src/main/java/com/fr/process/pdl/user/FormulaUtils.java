/*
 * Evaluates formulas against process state. Every executor variable is copied into a map together
 * with processExecutorID, and that map is pushed as a parameter namespace onto a new Calculator
 * before eval. embFormula only forces the FunctionManager singleton to load.
 */
package com.fr.process.pdl.user;

import com.fr.base.ParameterMapNameSpace;
import com.fr.file.FunctionManager;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 工作流中公式的计算: 流程变量作为公式里的参数.
 */
public class FormulaUtils {

	/**
	 * 添加报表函数: 使自定义函数(functions.xml)在流程表单计算前已读入.
	 */
	public static void embFormula() {
		// The result is ignored; only the loading done by getInstance matters.
		FunctionManager.getInstance();
	}

	/**
	 * 以流程执行器的变量为参数计算公式, 公式可以以"="开头.
	 *
	 * @param executor 流程执行器
	 * @param formula  公式
	 * @return 计算结果
	 * @throws Exception 计算错误
	 */
	public static Object executeFormula(ProcessExecutor executor, String formula) throws Exception {
		if (StringUtils.isBlank(formula)) {
			// Null or blank input returns null without building a calculator.
			return null;
		}
		String content = formula.trim();
		if (content.startsWith("=")) {
			// A leading "=" is dropped after trimming, so " =$a+1" is evaluated as "$a+1".
			content = content.substring(1);
		}
		Map map = new HashMap();
		Iterator it = executor.getVariableNames();
		while (it.hasNext()) {
			String name = (String) it.next();
			map.put(name, executor.getVariableValue(name));
		}
		// Put after the variables, so it replaces a variable of the same name.
		map.put("processExecutorID", new Long(executor.getId()));
		// Each call gets a new calculator, so no namespace carries over between evaluations.
		Calculator cal = Calculator.createCalculator();
		cal.pushNameSpace(ParameterMapNameSpace.create(map));
		return cal.eval(content);
	}
}
