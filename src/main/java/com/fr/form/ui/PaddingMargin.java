package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * The space a layout leaves inside its border, in pixels.
 */
public class PaddingMargin implements Serializable {

	private int top;
	private int left;
	private int bottom;
	private int right;

	public PaddingMargin() {
	}

	public PaddingMargin(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * Whether the margin has to be sent: it is set and not all zero.
	 */
	public static boolean need(PaddingMargin margin) {
		// Null, or all four sides zero, means there is nothing to send. For example, (0, 0, 0, 1)
		// is sent.
		return margin != null && (margin.top != 0 || margin.left != 0 || margin.bottom != 0 || margin.right != 0);
	}

	public void createJSONConfig(JSONObject jo) throws JSONException {
		// All four sides go into jo, zeros included, replacing any keys of the same names.
		jo.put("marginTop", top);
		jo.put("marginLeft", left);
		jo.put("marginBottom", bottom);
		jo.put("marginRight", right);
	}
}
