package com.fr.bi.report;

import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.BIWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.poly.BIPolyWorkSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets of a BI report in design. JSON: {"widget": [widget, ...]} replaces them all; a single
 * widget ({"name", "view", ...}) replaces the widget of its name or is added.
 */
public class BIReport {

	private List widgets = new ArrayList();

	/**
	 * @param isTemplateWidget whether the JSON comes from a saved report rather than the pane; both
	 *                         are read the same way
	 */
	public synchronized void parseJSON(JSONObject jo, boolean isTemplateWidget, long userId) throws Exception {
		// "widget" is checked first, so JSON holding both keys is read as a full list. JSON with
		// neither key changes nothing.
		if (jo.has("widget")) {
			JSONArray ja = jo.getJSONArray("widget");
			List list = new ArrayList();
			for (int i = 0; i < ja.length(); i++) {
				list.add(BIWidgetUtils.parseWidget(ja.getJSONObject(i), userId));
			}
			// The list is replaced only after every widget has parsed, so a parse failure leaves
			// the old widgets in place.
			widgets = list;
		} else if (jo.has("view")) {
			BIWidget widget = BIWidgetUtils.parseWidget(jo, userId);
			// A widget of an existing name keeps that widget's position.
			int index = getWidgetIndexByName(widget.getName());
			if (index < 0) {
				widgets.add(widget);
			} else {
				widgets.set(index, widget);
			}
		}
	}

	public synchronized int getWidgetsCount() {
		return widgets.size();
	}

	public synchronized String getWidgetName(int index) {
		return ((BIWidget) widgets.get(index)).getName();
	}

	public synchronized BIWidget getWidget(int index) {
		return (BIWidget) widgets.get(index);
	}

	/**
	 * The widget of the name, or null.
	 */
	public synchronized BIWidget getWidgetByName(String name) {
		int index = getWidgetIndexByName(name);
		return index < 0 ? null : (BIWidget) widgets.get(index);
	}

	/**
	 * The position of the widget of the name, -1 when there is none.
	 */
	public synchronized int getWidgetIndexByName(String name) {
		for (int i = 0; i < widgets.size(); i++) {
			if (ComparatorUtils.equals(((BIWidget) widgets.get(i)).getName(), name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the widget at the position; a position out of the list adds it at the end.
	 */
	public synchronized void setWidget(int index, BIWidget widget) {
		// A negative or too large index appends instead of throwing.
		if (index < 0 || index >= widgets.size()) {
			widgets.add(widget);
		} else {
			widgets.set(index, widget);
		}
	}

	public synchronized void removeWidget(String name) {
		int index = getWidgetIndexByName(name);
		if (index >= 0) {
			widgets.remove(index);
		}
	}

	/**
	 * A workbook of one BI poly sheet holding the block of the widget at the position.
	 */
	public synchronized WorkBook createWorkBook(int index, String sessionID) {
		BIWorkBook book = new BIWorkBook();
		BIPolyWorkSheet sheet = new BIPolyWorkSheet();
		// An index out of range throws from List.get.
		BIWidget widget = (BIWidget) widgets.get(index);
		sheet.addBlock(widget.createPolyBlock(sessionID));
		book.addReport(widget.getName(), sheet);
		return book;
	}
}
