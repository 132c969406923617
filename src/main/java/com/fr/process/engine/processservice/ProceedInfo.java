/*
 * Builds the control data for starting or continuing a process from an HTTP request: a parameter
 * array parsed from the "parameters" JSON value and branch names from the "branches" JSON array.
 * The two factory methods share both parsing helpers. They differ only in that
 * createProceedInfoWithID appends an FR_SYSTEM_ID parameter when the request carries "id". The
 * accessors index the stored arrays directly.
 */
package com.fr.process.engine.processservice;

import com.fr.base.Parameter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * 启动或者继续流程的控制信息,包括传进来的参数Parameter[]和branch名称String[]
 */
public class ProceedInfo {
	/**
	 * When built by the factory methods this is never null, because an empty request value yields
	 * a zero-length array.
	 */
	private Parameter[] paras;
	private String[] transitionnames;
	
	public ProceedInfo(Parameter[] paras, String[] transitionnames) {
		this.paras = paras;
		this.transitionnames = transitionnames;
	}
	
	/**
	 * 返回参数
	 * @param i 第i个参数
	 * @return 第i个参数
	 */
	public Parameter getPara(int i) {
		// There is no bounds check here, so an index outside 0..getParaLength()-1 throws
		// ArrayIndexOutOfBoundsException.
		return this.paras[i];
	}
	
	/**
	 * 返回个数
	 * @return 参数个数
	 */
	public int getParaLength() {
		return this.paras.length;
	}
	
	/**
	 * 返回分支名
	 * @param i 第i个名字
	 * @return 第i个名字
	 */
	public String getTransitionName(int i) {
		return this.transitionnames[i];
	}
	
	/**
	 * 返回分支个数
	 * @return 分支个数
	 */
	public int getTransitionNameLength() {
		return this.transitionnames.length;
	}
	
	/**
	 * 将request里的相关参数组装成proceedInfo-此方法向ProcessOB提交时参数中带有id
	 * @param request 请求
	 * @return 生成的proceedInfo
	 * @throws Exception 内部错误
	 */
	public static ProceedInfo createProceedInfoWithID(HttpServletRequest request) throws Exception {
		Parameter[] parameters = createTransitionParameter(request);
		if (WebUtils.getHTTPRequestParameter(request, "id") != null) {
			// The id value is added after the JSON-parsed parameters under the name FR_SYSTEM_ID.
			// For example, two parsed parameters plus an id give three.
			parameters = ArrayUtils.add(parameters, new Parameter("FR_SYSTEM_ID", WebUtils.getHTTPRequestParameter(request, "id")));
		}
		String[] strings = createTransitions(request);
		return new ProceedInfo(parameters, strings);
	}
	
	/**
	 * 将request里的相关参数组装成proceedInfo-此方法向ProcessOB提交时参数中不带有id
	 * @param request 请求
	 * @return 生成的ProceedInfo
	 * @throws Exception 内部错误
	 */
	public static ProceedInfo createProceedInfo(HttpServletRequest request) throws Exception {
		Parameter[] parameters = createTransitionParameter(request);
		String[] strings = createTransitions(request);
		return new ProceedInfo(parameters, strings);
	}
	
	/**
	 * 创建JSON传输参数
	 * @param request 请求
	 * @return 参数
	 * @throws Exception 内部错误
	 */
	public static Parameter[] createTransitionParameter(HttpServletRequest request) throws Exception {
		String paras = WebUtils.getHTTPRequestParameter(request, "parameters");
		// A null or empty value gives an empty array rather than a JSON parse error.
		if (StringUtils.isEmpty(paras)) {
			return new Parameter[0];
		}
		JSONArray js = new JSONArray(paras);
		return TransmitParameters.parseJSON(js).toArray();
	}
	
	/**
	 * 创建所有的transition
	 * @param request 请求
	 * @return transition名字
	 * @throws JSONException 转换异常
	 */
	private static String[] createTransitions(HttpServletRequest request) throws JSONException {
		String branches = WebUtils.getHTTPRequestParameter(request,"branches");
		// A missing or empty "branches" value means no branch names, not a failure.
		if (StringUtils.isEmpty(branches)) {
			return new String[0];
		}
		
		JSONArray js2 = new JSONArray(branches);
		String[] strings = new String[js2.length()];
		// The order is kept. For example, branches ["a","b"] becomes {"a","b"}.
		for (int i = 0, len = js2.length(); i < len; i++) {
			strings[i] = js2.getString(i);
		}
		return strings;
	}
}
