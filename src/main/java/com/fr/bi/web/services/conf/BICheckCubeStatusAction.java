/*
 * Answers a cube-status poll: registers this action with the CubeManager singleton, then replies
 * with the plain text "true" or "false" from isCubeGenerating().
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查Cube是否在生成中.
 */
public class BICheckCubeStatusAction extends AbstractBIConfigureAction {
	
	public String getCMD() {
		return "get_cube_status";
	}
	
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		CubeManager.getInstance().regeistStatusCheck(this);
		WebUtils.printAsString(res, CubeManager.getInstance().isCubeGenerating() ? "true" : "false");
	}
	
}
