/*
 * Answers "gs_show_fonts" with a JSON array of the font family names from the local graphics
 * environment, in the order getAvailableFontFamilyNames returns them.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.GraphicsEnvironment;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the names of the font families the server can draw with.
 */
public class GeneralServerShowAvailableFontsAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// These are the fonts of the machine running the server, not those of the browser that
		// asks.
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		JSONArray ja = new JSONArray();
		for (int i = 0; i < names.length; i++) {
			ja.put(names[i]);
		}
		WebUtils.printAsJSON(res, ja);
	}

	public String getCMD() {
		return "gs_show_fonts";
	}
}
