/*
 * Answers the "get_connection_names" command by walking the data source manager's connection name
 * iterator and printing every name, in iteration order, as one JSON array; with no connections it
 * prints [].
 */
package com.fr.bi.web.services.conf;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The names of the database connections of the server, as a JSON array.
 */
public class BIGetConnectionNamesAction extends AbstractBIConfigureAction {

	public String getCMD() {
		return "get_connection_names";
	}

	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONArray ja = new JSONArray();
		// The iterator is raw, so each element goes into the array as it comes, with no cast.
		Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();
		while (it.hasNext()) {
			ja.put(it.next());
		}
		WebUtils.printAsJSON(res, ja);
	}
}
