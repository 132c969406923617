/*
 * Dispatches fr_analysis requests by cmd to the five analysis actions in its array, after checking
 * that the edition supports data analysis.
 */
package com.fr.web.core.service;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCAnalysisService extends AnalysisService {

	/**
	 * Only commands matched by these actions are handled; a new analysis command has to be added
	 * to this array.
	 */
	private ActionCMD[] actions = new ActionCMD[] {
			new AnalysisWriteContentAction(), new AnalysisGetCalNamesAction(),
			new AnalysisGetSortParentAction(), new AnalysisGetGroupNameAction(),
			new AnalysisGetCellCategoryAction() };

	public String actionOP() {
		return "fr_analysis";
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String cmd) throws Exception {
		// Without analysis support a RegistEditionException is thrown before any command reaches
		// the dispatcher.
		if (!isSupportAnalysis()) {
			throw new RegistEditionException(VT4FR.DATA_ANALYSIS);
		}

		WebActionsDispatcher.dealForActionCMD(req, res, cmd, actions);
	}
}
