/*
 * Handles the kz_check command by registering the action itself with the cube index loader for an
 * index check. No response body is written.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BICheckIndexAction extends AbstractBIDeziAction{

	public BICheckIndexAction() {
	}

	@Override
	public String getCMD() {
		return "kz_check";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		CubeIndexLoader.getInstance().regeistIndexCheck(this);
	}

}
