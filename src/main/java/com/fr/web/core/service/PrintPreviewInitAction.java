/*
 * Builds the print-preview page for an existing report session. It looks up the session, wraps the
 * session's display policy in a preview policy, and renders the page template from that wrapper's
 * context. The wrapper returns toolbar managers with every PrintPreview widget removed and takes
 * its panel configuration from the wrapped policy. It refuses show and getPageSet.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.form.ui.ToolBar;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.pageset.PageSetChain;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.PrintPreview;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.ShowWorkBookPolicy;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Print Preview初始化web模式对应的行为
 */
public class PrintPreviewInitAction implements ActionCMD {

	public PrintPreviewInitAction() {
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo)
			throws Exception {
		// 读取session
		ReportSessionIDInfor sw = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfo);
		if (sw == null) {
			// session不存在时直接返回
			return;
		}

		//传递Policy, 并禁用PrintPreview Button
		Map map = ReportWebUtils.context4PolicyPaneTpl(req, sw, new PreviewPolicy(sw.getPolicy()));
		dealTemplate(req, res, sw, map);
	}

	@Override
	public String getCMD() {
		return "pw_init_page";
	}

	/**
	 * I/O failures while writing the page are logged and swallowed, so actionCMD returns normally
	 * even when the response was not completed.
	 */
	private void dealTemplate(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sw, Map map) {
		try {
			ReportletDealWith.dealWithPageTemplate(req, res, map, false, sw);
		} catch (IOException ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
	}

	//工具栏里禁用PrintPreview Button的Policy
	private static class PreviewPolicy extends ShowWorkBookPolicy.Policy4Page{
		/**
		 * Wrapped session policy, consulted only by panelConfig; when it is null, panelConfig
		 * returns null.
		 */
		private ShowWorkBookPolicy policy;

		private PreviewPolicy(ShowWorkBookPolicy policy) {
			this.policy = policy;
		}

		public String panelType() {
			return "preview";
		}

		@Override
		public ToolBarManager[] toolbarManagers(Repository repository) {
			// The clone below is a shallow copy: the array is new, but each slot still refers to
			// the same manager object the parent returned.
			ToolBarManager[] managers = super.toolbarManagers(repository);
			if (managers != null) {
				//复制一份
				managers = managers.clone();
				for (int i = 0; i < managers.length; i++) {
					ToolBarManager manager = managers[i];
					ToolBar toolBar = manager.getToolBar();
					boolean cloned = false;
					if (toolBar != null) {
						//修改前先复制工具栏
						for (int j = toolBar.getWidgetSize() - 1; j >= 0; j--) {
							// The index runs from the end so that removing widget j does not shift
							// positions still to be visited. For example, with PrintPreview at 1
							// and 3, index 3 is removed first and index 1 is still at 1.
							if (toolBar.getWidget(j) instanceof PrintPreview) {
								// The toolbar is cloned only at the first match, and the clone is
								// set on the manager. Later removals then act on that clone, and
								// toolbars without a PrintPreview widget are never cloned.
								if (!cloned) {
									try {
										manager.setToolBar(toolBar = (ToolBar)toolBar.clone());
									} catch (CloneNotSupportedException e) {
										FRContext.getLogger().error(e.getMessage(), e);
										// If cloning fails, this toolbar keeps all its widgets and
										// the loop moves on to the next manager.
										break;
									}
									cloned = true;
								}
								toolBar.removeWidget(j);
							}
						}
					}
				}
			}

			return managers;

		}

		@Override
		public ResultWorkBook show(TemplateWorkBook book, Map reportParameterMap) {
			// This policy supplies only toolbars and panel settings, so any attempt to use it for
			// computing or paging a workbook fails.
			throw new UnsupportedOperationException();
		}

		@Override
		public PageSetChain getPageSet(ResultWorkBook result) {
			throw new UnsupportedOperationException();
		}

		@Override
		public JSONObject panelConfig(Repository repository) throws JSONException {
			return policy != null ? policy.panelConfig(repository) : null;
		}

		public String toString() {
			return "execute4printpreview";
		}
	}


}
