/*
 * Toolbar composite for page navigation: a number editor for the target page sits next to a label
 * showing "/" and the total page count, and both are driven by content-panel scripts. The editor
 * width is chosen from the session's template. The editor is laid out in a slot ten units wider
 * than itself, and the label gets the editor width.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.base.Listener;
import com.fr.form.ui.Label;
import com.fr.form.ui.ToolBarNumberEditor;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.button.Composite;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 页码导航控件：页码输入框加总页数标签。
 * 
 */
public class PageNavi extends Composite {
	
	public CompositeLayout getCompositeWidget(Repository repository) {
		//保证在其他图片部分的长度正常的情况下,页码输入框的长度也不要超过一定的长度
		int pageNumberEditor_length = 40;
		// Templates with a layer report get a wider editor, 60 instead of 40, so the editor slot
		// becomes 70 instead of 50 and the label 60 instead of 40.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
		if (ReportUtils.hasLayerReport4Template(sessionIDInfor.getContextBook())) {
			pageNumberEditor_length = 60;
		}
		
		CompositeLayout cl = new CompositeLayout(0, 2);
		
		PageNumberEditor pageNumberEditor = new PageNumberEditor(pageNumberEditor_length);
		PageNumberLabel pageNumberLabel = new PageNumberLabel(); 
		pageNumberLabel.setVerticalCenter(true);
		cl.addWidthWidget(pageNumberEditor, pageNumberEditor_length + 10);
		cl.addWidthWidget(pageNumberLabel, pageNumberEditor_length);
		return cl;
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PageNavi)) {
			return false;
		}
		return super.equals(obj);
	}
	
	static private class PageNumberEditor extends ToolBarNumberEditor {
		
		private int width;
		
		public PageNumberEditor (int width) {
			super();
			// Only non-negative whole numbers are accepted, as page numbers require.
			this.setAllowDecimals(false);
			this.setAllowNegative(false);
			this.setEnabled(true);
			this.width = width;
		}
		
		public JSONObject createJSONConfig( Repository ui, Calculator cal ) throws JSONException {
			return super.createJSONConfig(ui, cal).put("style", "text-align:center");
		}
		
		public Listener[] createListeners(Repository ui) {
			List listener_list = new ArrayList();
			listener_list.addAll(Arrays.asList(super.createListeners(ui)));
			// Pressing Enter passes the typed value to the content panel's gotoPage; other keys do
			// nothing.
			listener_list.add(new Listener("afteredit", new JavaScriptImpl(TemplateUtils.render("if(e.keyCode == $.ui.keyCode.ENTER){${CP}.gotoPage(this.getValue())}", "CP", WebContentUtils.getContentPanel(ui)))));
			return (Listener[]) listener_list.toArray(new Listener[listener_list.size()]);
		}
		
		protected String onContentPanelAfterLoad(Repository ui) {
			// After the content panel loads, the parent's script runs first. The input is then
			// re-enabled and filled with the panel's currentPageIndex.
			StringBuffer script = new StringBuffer().append(super.onContentPanelAfterLoad(ui));
			script.append(";this.editComp.attr('disabled', false);");
			script.append(TemplateUtils.render("this.setValue((${CP}.currentPageIndex))", "CP", WebContentUtils.getContentPanel(ui)));
			return script.toString();
		}
	}
	
	static private class PageNumberLabel extends Label {
		
		/**
		 * Replaces rather than extends the parent's listeners. The afterload script sets the text
		 * to "/N" when reportTotalPage is positive, e.g. "/12", and to "/" otherwise.
		 */
		public Listener[] createListeners(Repository ui) {
			return new Listener[] {
			        new Listener(WebContentUtils.getContentPanel(ui), "afterload", new JavaScriptImpl(onContentPanelAfterLoad(ui)), false),
			        new Listener(WebContentUtils.getContentPanel(ui)),
			};
		}
		
		private String onContentPanelAfterLoad(Repository ui) {
			return TemplateUtils.render("if(${CP}.reportTotalPage>0)this.setText(\"/\"+${CP}.reportTotalPage); else this.setText(\"/\");", "CP", WebContentUtils.getContentPanel(ui));
		}
	}
}
