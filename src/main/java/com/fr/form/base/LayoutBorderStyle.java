package com.fr.form.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.io.Serializable;

/**
 * The border of a layout: its line width, colour and corner radius.
 */
public class LayoutBorderStyle implements Serializable {

	private int border;
	private Color color = Color.BLACK;
	private int borderRadius;

	/**
	 * Adds the border keys to the layout's config; no border adds nothing.
	 */
	public void createJSONConfig(JSONObject jo) throws JSONException {
		// With no width, no border keys are added at all, even when a colour or radius is set.
		if (border <= 0) {
			return;
		}
		jo.put("border", border);
		if (color != null) {
			jo.put("borderColor", StableUtils.javaColorToCSSColor(color));
		}
		// A radius of 0 or less sends no radius key.
		if (borderRadius > 0) {
			jo.put("borderRadius", borderRadius);
		}
	}
}
