/*
 * Parameter panel built as a form: its widgets sit in a layout container, and a design size goes
 * with it into the JSON from excutedFormJS. It is saved as a Layout tag plus a DesignAttr tag.
 * checkContainer can strip wrapper layouts to reach an absolute layout underneath.
 */
package com.fr.main.parameter.UI;

import com.fr.base.Parameter;
import com.fr.base.parameter.ParameterUI;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.EditorHolder;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetValue;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Dimension;

/**
 * 用表单控件布局的参数界面. 控件放在一个布局容器里, 按设计时的大小显示.
 */
public class FormParameterUI extends Form implements ParameterUI {

	/**
	 * Width and height of the panel as designed, written to and read from DesignAttr.
	 */
	private Dimension designSize = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	/**
	 * Fallback table data source for excutedFormJS when the repository has no session.
	 */
	private TableDataSource tableDataSource;

	public FormParameterUI() {
	}

	public Dimension getDesignSize() {
		return designSize;
	}

	public void setDesignSize(Dimension dimension) {
		this.designSize = dimension;
	}

	public void setTableDataSource(TableDataSource ds) {
		this.tableDataSource = ds;
	}

	/**
	 * 最外层只包着一个布局时, 换成里面的绝对布局
	 */
	public void checkContainer() {
		WLayout layout = getContainer();
		// Descends only through layouts that hold exactly one child that is itself a layout. For
		// example, A holding B holding absolute C makes C the container and stops. If the chain
		// ends in a non-absolute layout, the container stays as it was.
		while (layout != null && !(layout instanceof WAbsoluteLayout) && layout.getWidgetCount() == 1
				&& layout.getWidget(0) instanceof WLayout) {
			layout = (WLayout) layout.getWidget(0);
			if (layout instanceof WAbsoluteLayout) {
				setContainer(layout);
			}
		}
	}

	public ParameterUI createDefault() {
		// Builds a new panel; none of this instance's state is copied.
		FormParameterUI ui = new FormParameterUI();
		WAbsoluteLayout layout = new WAbsoluteLayout();
		layout.setWidgetName("para");
		ui.setContainer(layout);
		return ui;
	}

	public JSONObject excutedFormJS(Repository repository, JSONObject jo) throws JSONException {
		SessionIDInfor sii = RepositoryHelper.getSessionIDInfor(repository);
		Calculator ca = Calculator.createCalculator();
		// With a session, this panel is stored on it under paramsheet, and the session's table
		// data take priority over the field.
		if (sii != null) {
			sii.setAttribute("paramsheet", this);
			ca.setAttribute(TableDataSource.class, sii.getTableDataSource());
		} else if (tableDataSource != null) {
			ca.setAttribute(TableDataSource.class, tableDataSource);
		}
		jo.put("isForm", true);
		// Dimension's getWidth and getHeight return doubles, so the JSON holds numbers such as
		// 400.0.
		jo.put("width", designSize.getWidth());
		jo.put("height", designSize.getHeight());
		jo.put("html", createJSONConfig(repository, ca));
		return jo;
	}

	/**
	 * 空白的控件填上参数的默认值(7.0的模板没有保存控件的值)
	 */
	public void setParamaterValueFor_7_0_Version(Parameter[] parameters) {
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			Widget c = getWidgetByName(parameters[i].getName());
			if (!(c instanceof DataControl)) {
				continue;
			}
			Object current = ((DataControl) c).getWidgetValue();
			// Only widgets whose value is null or prints as an empty string are filled; values
			// already set are kept.
			if (current == null || StringUtils.isEmpty(current.toString())) {
				// Editor holders take a wrapped value; other data controls convert the raw default
				// through WidgetValue.
				if (c instanceof EditorHolder) {
					((EditorHolder) c).setWidgetValue(new WidgetValue(parameters[i].getValue()));
				} else {
					WidgetValue.convertWidgetValue((DataControl) c, parameters[i].getValue());
				}
			}
		}
	}

	public boolean isUseDefaultSize() {
		return false;
	}

	public ParameterUI convert() {
		return this;
	}

	public void readXML(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("Layout".equals(tagName)) {
			setContainer((WLayout) GeneralXMLTools.readXMLable(reader));
		} else if ("DesignAttr".equals(tagName)) {
			// Missing width or height attributes fall back to the default constants.
			this.designSize = new Dimension(reader.getAttrAsInt("width", DEFAULT_WIDTH), reader.getAttrAsInt("height", DEFAULT_HEIGHT));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		GeneralXMLTools.writeXMLable(writer, getContainer(), "Layout");
		writer.startTAG("DesignAttr").attr("width", designSize.width).attr("height", designSize.height).end();
	}

	public Object clone() throws CloneNotSupportedException {
		FormParameterUI cloned = (FormParameterUI) super.clone();
		if (designSize != null) {
			// Copied, so resizing the clone doesn't resize this panel.
			cloned.designSize = new Dimension(designSize);
		}
		return cloned;
	}
}
