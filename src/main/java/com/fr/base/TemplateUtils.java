package com.fr.base;

import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Renders text templates: each ${...} in the text is replaced by the text of its value. renderSQL
 * replaces it by an SQL parameter "?" instead, and hands its value on.
 *
 * The part between "${" and the matching "}" is a name or a formula. A name (letters, digits, "_",
 * ".", a leading "$") takes the value that the calculator's name spaces give it, or nothing; any
 * other content is evaluated as a formula by the calculator. A value that is null shows as nothing,
 * an array as its elements joined by ",", any other value as Utils.objectToString gives it.
 *
 * The templates of the web pages and scripts are resources on the class path, read as GBK unless
 * the caller names an encoding.
 */
public class TemplateUtils {
	private static final Pattern NAME = Pattern.compile("\\$?[\\w.\\u0080-\\uFFFF]+");
	private static final String DEFAULT_ENCODING = "GBK";

	private TemplateUtils() {
	}

	/**
	 * @param key 国际化的键
	 * @return 当前语言下的文本
	 */
	public static String i18nTpl(String key) {
		return Inter.getLocText(key);
	}

	/**
	 * 用当前线程的计算环境(session的参数, servletURL等)渲染
	 */
	public static String render(String text) throws Exception {
		return render(text, Calculator.createCalculator());
	}

	/**
	 * 用计算器渲染, 公式出错时抛出
	 */
	public static String render(String text, Calculator calculator) throws Exception {
		return renderText(text, calculator, true, null);
	}

	/**
	 * 用计算器渲染SQL: 每个${...}换成参数"?", 其值按顺序加入values; 包在一对单引号中的连引号一起换, 值为其文本. 公式出错时抛出
	 */
	public static String renderSQL(String text, Calculator calculator, List values) throws Exception {
		return renderText(text, calculator, true, values);
	}

	/**
	 * 只用一个变量渲染, 如render("${CP}.gotoPage()", "CP", "contentPane")
	 */
	public static String render(String text, String name, String value) {
		Map map = new HashMap();
		map.put(name, value);
		return renderTpl(createCalculator(map), text);
	}

	/**
	 * 用计算器渲染, 算不出的部分记录日志后为空
	 */
	public static String renderTpl(Calculator calculator, String text) {
		try {
			return renderText(text, calculator, false, null);
		} catch (Exception e) {
			// 不会发生: 不抛出时每一部分的错误都已处理
			FRContext.getLogger().error(e.getMessage(), e);
			return text;
		}
	}

	/**
	 * 用计算器加上一个名字空间渲染, 渲染后移去这个名字空间
	 */
	public static String renderTpl(Calculator calculator, String text, NameSpace nameSpace) {
		calculator.pushNameSpace(nameSpace);
		try {
			return renderTpl(calculator, text);
		} finally {
			calculator.removeNameSpace(nameSpace);
		}
	}

	/**
	 * 用参数的map渲染, 公式出错时抛出
	 */
	public static String renderParameter4Tpl(String text, Map parameterMap) throws Exception {
		return render(text, createCalculator(parameterMap));
	}

	/**
	 * 读取类路径下的模板并用参数的map渲染
	 *
	 * @throws FileNotFoundException 没有这个模板时
	 */
	public static String renderTemplate(String resourcePath, Map parameterMap) throws IOException {
		return renderTpl(createCalculator(parameterMap), readTemplate(resourcePath, DEFAULT_ENCODING));
	}

	/**
	 * 读取类路径下的模板, 不渲染; 读不到时为空字符串
	 */
	public static String readTemplate2String(String resourcePath, String encoding) {
		return BaseUtils.readResourceAsString(resourcePath, encoding);
	}

	/**
	 * 读取类路径下的模板, 用参数的map渲染后写出
	 *
	 * @throws FileNotFoundException 没有这个模板时
	 */
	public static void dealWithTemplate(String resourcePath, PrintWriter writer, Map parameterMap) throws IOException {
		writer.write(renderTemplate(resourcePath, parameterMap));
	}

	/**
	 * 按编码读取模板的输入流(读完后关闭), 用参数的map渲染后写出
	 */
	public static void dealWithTemplate(InputStream in, String encoding, PrintWriter writer, Map parameterMap) throws IOException {
		writer.write(renderTpl(createCalculator(parameterMap), read(in, encoding)));
	}

	private static String readTemplate(String resourcePath, String encoding) throws IOException {
		InputStream in = BaseUtils.readResource(resourcePath);
		if (in == null) {
			throw new FileNotFoundException(resourcePath);
		}
		return read(in, encoding);
	}

	/**
	 * 按编码读完输入流并关闭
	 */
	private static String read(InputStream in, String encoding) throws IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
		try {
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	private static Calculator createCalculator(Map parameterMap) {
		Calculator calculator = Calculator.createCalculator();
		calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
		return calculator;
	}

	private static String renderText(String text, Calculator calculator, boolean throwError, List values) throws Exception {
		if (text == null || text.indexOf("${") == -1) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int start;
		while ((start = text.indexOf("${", from)) != -1) {
			int end = findEnd(text, start + 2);
			if (end == -1) {
				break;
			}
			sb.append(text, from, start);
			String content = text.substring(start + 2, end);
			try {
				Object value = evaluate(content.trim(), calculator);
				if (values == null) {
					sb.append(valueToText(value));
				} else if (start > from && text.charAt(start - 1) == '\'' && end + 1 < text.length() && text.charAt(end + 1) == '\'') {
					sb.setCharAt(sb.length() - 1, '?');
					values.add(valueToText(value));
					end++;
				} else {
					sb.append('?');
					values.add(value);
				}
			} catch (Exception e) {
				if (throwError) {
					throw e;
				}
				FRContext.getLogger().error("Error in template expression ${" + content + "}: " + e.getMessage(), e);
			}
			from = end + 1;
		}
		sb.append(text.substring(from));
		return sb.toString();
	}

	/**
	 * @return 与开头匹配的"}"的位置, 跳过引号中的和成对的花括号; 没有时为-1
	 */
	private static int findEnd(String text, int from) {
		int depth = 0;
		char quote = 0;
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}

	private static Object evaluate(String content, Calculator calculator) throws Exception {
		if (content.length() == 0) {
			return null;
		}
		if (NAME.matcher(content).matches()) {
			return calculator.resolveVariable(content);
		}
		return calculator.eval(content);
	}

	private static String valueToText(Object value) {
		if (value == null || value == Primitive.NULL) {
			return StringUtils.EMPTY;
		}
		if (value instanceof FArray) {
			FArray array = (FArray) value;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(valueToText(array.elementAt(i)));
			}
			return sb.toString();
		}
		return Utils.objectToString(value);
	}
}
