/*
 * Registers the fr_bi_dezi operation and routes its requests to a fixed list of actions. process
 * hands the request, response, cmd and the whole action array to WebActionsDispatcher. Each action
 * names the command it serves through getCMD.
 */
package com.fr.bi.web.services.dezi;

import com.fr.stable.web.core.Service;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Service4BIDezi implements Service {
	
	/**
	 * One instance of each action is created with the class and shared by every request, so
	 * actions must keep per-request data in locals rather than fields. An action is reachable only
	 * once it is added here.
	 */
	private static AbstractBIDeziAction[] actions = { new BIInitDeziPaneAction(),
			new BIGetAccessablePackagesAction(), new BIGetAccessableTablesOfOnePackageAction(),
			new BIGetAccessableFieldsOfOneTableAction(), new BIGetAccessableSearchResultAction(),
			new BIGetAccessableFields4DimensionPickerAction(), new BIGetAccessableValuesOfDimensionAction(),
			new BIGetAccessableValuesOfAFieldAction(), new BIFindMyReportPageAction(), new BIUpadateSessionAction(),
			new BIGetDimensionFieldValueAction(), new BISetBindWidgetValueAction(),
			new BICheckValidationOfExpressionAction(), new BIRemoveWidgetAction(),
			new BIShowAllValueAction(), new BICheckIndexAction(), new BILoadFieldIndexAction(), 
			new BIGetDataStructureWhenAddingDimension(), new BIGetFullPathByTargetsAndDimensions(), 
			new BIGetFullPathByATargetAndADimension(), new BIGetFullPathByTargets(), 
		    new BISearchUsersByKeywordAction(), new BIShareTemplateSaveAction(), 
			new BIShareTemplateFetchAction(), new BIFindTemplatesShared2MeAction(), 
			new BIJudgeAdminAction(), new BIGetAllCategoriedMapsAction()};

	@Override
	public String actionOP() {
		return "fr_bi_dezi";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, cmd, actions);
	}

}
