/*
 * Renders the analysis page template for one ADHOC view. Request parameters are collected into an
 * env map, the column list and description are added, and the map is handed to
 * WebUtils.writeOutTemplate. An optional extra script path is accepted only when isLocalScript
 * passes it. The path is escaped before being placed in a script tag's src attribute.
 */
package com.fr.web.core.service;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 初始化
 * 
 */
public class ADHOCInitAnalysisPanelAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "ac_init_analysispane";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp)
			throws Exception {
        String viewName = WebUtils.getHTTPRequestParameter(req, "viewname");
        String needTitle = req.getParameter("needTitle");

        Map env = new HashMap();

		// popConfig is set to the string "null", not to a Java null.
		env.put("popConfig", "null");

        String addJs = req.getParameter("addjs");
        if (addJs != null && !isLocalScript(addJs)) {
            addJs = null;
        }

		// These entries are added after popConfig, so a session parameter with the same key
		// replaces it.
		env.putAll(WebUtils.parameters4SessionIDInfor(req));
		// needTitle is true unless the parameter equals "false" in any letter case. A missing
		// parameter also gives true.
		initAnalysisPanel(viewName, addJs, !"false".equalsIgnoreCase(needTitle),
				env, resp);
	}

	/**
	 * A view name that resolves to no ADHOC table data still renders the page, with an empty
	 * colnames array and a null description.
	 */
	public static void initAnalysisPanel(String viewName, String addJs,
			boolean needTitle, Map env, HttpServletResponse resp)
			throws Exception {
        ADHOCTableData ta = DatasourceManager.getInstance()
				.getADHOC(viewName);
		JSONArray colNamesJA = new JSONArray();
		if (ta != null) {
            DataModel dataModel = ta.createDataModel(null);

			int columnCount = dataModel.getColumnCount();
			for (int col = 0; col < columnCount; col++) {

				// isNumber is judged only from the value in the first row of each column.
				colNamesJA.put(new JSONObject()
						.put("value", dataModel.getColumnName(col))
						.put("isNumber",
								dataModel.getValueAt(0, col) instanceof Number)
						.put("text", dataModel.getColumnName(col)));
			}
			dataModel.release();
		}
		env.put("colnames", colNamesJA);

        env.put("viewname", viewName);
		env.put("needTitle", new Boolean(needTitle));
		env.put("description", ta == null ? null : ta.getDescription());

		StringBuffer jsSB = new StringBuffer();
		// jslink is an empty string when no script path survived the filter.
		if (StringUtils.isNotBlank(addJs)) {
			jsSB.append("<script type=\"text/javascript\" src=\"");
			jsSB.append(escapeAttribute(addJs));
			jsSB.append("\"></script>").append('\n');
		}
		env.put("jslink", jsSB.toString());
		WebUtils.writeOutTemplate(
				"/com/fr/web/adhoc/html/adhocanalysis.html", resp, env);
	}

	// 只允许本站的相对路径脚本
	private static boolean isLocalScript(String path) {
		// Any character below a space, such as a tab or newline, rejects the path before trimming.
		for (int i = 0; i < path.length(); i++) {
			if (path.charAt(i) < ' ') {
				return false;
			}
		}
		String p = path.trim();
		return !p.startsWith("//") && p.indexOf('\\') < 0 && p.indexOf(':') < 0;
	}

	// 防止参数跳出src属性
	private static String escapeAttribute(String text) {
		// The & is replaced first, so the entities added afterwards are not escaped again. For
		// example a"b becomes a&quot;b.
		return text.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
}
