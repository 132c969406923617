package com.fr.base;

import com.fr.parser.Variable;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the parameters that a query or a template uses, and fills them in.
 *
 * In a template (an SQL query, a file path) the parameters are the names used inside ${...}: a
 * plain name such as ${area}, or a name used in a formula such as ${if(len(area) == 0, "", area)},
 * with or without a leading "$". In a formula they are the $-names.
 */
public class ParameterHelper {
	private static final String[] KEYWORDS = {"null", "nofilter", "true", "false"};

	private ParameterHelper() {
	}

	/**
	 * @param text      模板或公式
	 * @param isFormula text是否整个是公式
	 * @return 用到的参数, 每个名字一次, 值为空字符串
	 */
	public static Parameter[] analyze4Parameters(String text, boolean isFormula) {
		// The set keeps each name once, in the order of first use, so the returned array follows
		// the text.
		Set names = new LinkedHashSet();
		if (StringUtils.isNotBlank(text)) {
			// A formula with no "${" is parsed whole, and only its $-names count; otherwise only
			// the parts inside ${...} are parsed.
			if (isFormula && text.indexOf("${") == -1) {
				collectNames(text, names, false);
			} else {
				int from = 0;
				int start;
				while ((start = text.indexOf("${", from)) != -1) {
					// A part ends at the first "}" after its "${". An unclosed "${" stops the
					// scan, so any text after it adds no names.
					int end = text.indexOf('}', start + 2);
					if (end == -1) {
						break;
					}
					collectNames(text.substring(start + 2, end), names, true);
					from = end + 1;
				}
			}
		}
		Parameter[] parameters = new Parameter[names.size()];
		int i = 0;
		for (java.util.Iterator it = names.iterator(); it.hasNext(); i++) {
			parameters[i] = new Parameter((String) it.next());
		}
		return parameters;
	}

	/**
	 * plainNames is true inside ${...}, where a bare name is a parameter unless it is a keyword. A
	 * part that fails to parse is logged and adds nothing, and the names found before it are kept.
	 */
	private static void collectNames(String expression, Set names, boolean plainNames) {
		if (StringUtils.isBlank(expression)) {
			return;
		}
		try {
			List nodes = new ArrayList();
			Calculator.createCalculator().parse(expression).traversal(nodes);
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.get(i) instanceof Variable) {
					String name = ((Variable) nodes.get(i)).getName();
					if (name == null) {
						continue;
					}
					// "$area" and "area" give the same name; a lone "$" gives none.
					if (name.startsWith("$") && name.length() > 1) {
						names.add(name.substring(1));
					} else if (plainNames && !isKeyword(name)) {
						names.add(name);
					}
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	private static boolean isKeyword(String name) {
		for (int i = 0; i < KEYWORDS.length; i++) {
			// Case is ignored, so "NULL" and "True" are never taken as parameters.
			if (KEYWORDS[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 用参数的值渲染模板(如文件路径)
	 */
	public static String analyze4Templatee(String template, Parameter[] parameters) {
		return analyzeCurrentContextTableData4Templatee(template, parameters);
	}

	/**
	 * 用参数的值渲染模板(如SQL), 模板中的公式还可以用当前上下文的数据集
	 */
	public static String analyzeCurrentContextTableData4Templatee(String template, Parameter[] parameters) {
		Calculator calculator = Calculator.createCalculator();
		calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
		return TemplateUtils.renderTpl(calculator, template);
	}
}
