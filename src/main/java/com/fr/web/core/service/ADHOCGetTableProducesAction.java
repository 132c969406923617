/*
 * Builds a tree for the connection named by datalink, with up to three group nodes for its tables,
 * views and procedures. Each group holds leaf nodes for the object names. Group titles are
 * localized with the request locale, and each type is fetched separately, so one failing type does
 * not stop the others.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.BrowserI18N;
import com.fr.base.FRContext;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 返回table树
 * 
 */
public class ADHOCGetTableProducesAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "ac_table_produces";
	}

	/*
	 * 返回函数树动作
	 * 
	 * @param req 请求
	 * 
	 * @param res 响应
	 * 
	 * @throws Exception 异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		// The order of this array matches the switch below that chooses the title key, and the
		// group ids from -3 to -1.
		String[] types = { "TABLE", "VIEW", "PROCEDURE" };
		String dataName = WebUtils.getHTTPRequestParameter(req, "datalink");
		JSONArray outJA = new JSONArray();
		int nodeId = 0;
		Locale locale = req.getLocale();

		// Falls back to the context locale when the request has none.
		locale = (locale == null) ? FRContext.getLocale() : locale;

		if (StringUtils.isNotEmpty(dataName)) {
			Connection con = DatasourceManager.getInstance().getConnection(
					dataName);

			for (int i = 0, len = types.length; i < len; i++) {
				try {
					TableProcedure[] tables = DataUtils.getTables(con, types[i],
							null, false);
					JSONArray ja = new JSONArray();
					JSONObject childJo;
					for (int j = 0, lenj = tables.length; j < lenj; j++) {
						childJo = new JSONObject();
						// nodeId is shared across all groups, so leaf ids stay unique in the whole
						// tree. With 2 tables and 1 view, the tables get ids 1 and 2 and the view
						// gets 3.
						childJo.put("text", tables[j].getName())
								.put("id", ++nodeId)
								.put("complete", true);
						ja.put(childJo);
					}

					String langKey = "SQL-Table";
					switch (i) {
					case 0:
						langKey = "SQL-Table";
						break;
					case 1:
						langKey = "SQL-View";
						break;
					case 2:
						langKey = "SQL-Procedure";
						break;

					}

					JSONObject tempJSON = new JSONObject();
					// Group ids i - 3 give -3, -2 and -1, which cannot clash with leaf ids because
					// those start at 1. Only the first group, the tables, is marked expanded.
					tempJSON.put("id", (i - 3))
							.put("text",
									dataName
											+ "-"
											+ BrowserI18N
													.getLocText(langKey,
															locale))
							.put("ChildNodes", ja).put("isexpand", (i == 0))
							.put("hasChildren", true);

					outJA.put(tempJSON);

				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}

			}

		}

		WebUtils.printAsString(res, BaseUtils.jsonEncode(outJA));
	}
}
