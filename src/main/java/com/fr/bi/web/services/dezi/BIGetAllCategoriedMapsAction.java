/*
 * Prints as JSON the categorized maps that MapXMLHelper provides. No request parameters are read.
 */
package com.fr.bi.web.services.dezi;

import com.fr.base.MapXMLHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetAllCategoriedMapsAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		WebUtils.printAsJSON(res, MapXMLHelper.getInstance().asJsonOfCategoriedMaps());
	}

	@Override
	public String getCMD() {
		return "get_all_categoried_maps";
	}

}
