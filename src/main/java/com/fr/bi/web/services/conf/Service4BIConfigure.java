/*
 * Registers the fr_bi_configure service operation and hands every request to the dispatcher
 * together with a fixed table of configuration actions, including the ones above. Each action
 * exposes its command string through getCMD. Because the service extends NoSessionIDService and
 * process ignores its sessionID argument, handling does not depend on a session ID.
 */
package com.fr.bi.web.services.conf;

import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Service4BIConfigure extends NoSessionIDService {
    /**
     * A single static array is built once and shared by all requests, so any field an action held
     * would be seen by concurrent requests. A new command is only reachable once its action is
     * listed here.
     */
    private static AbstractBIConfigureAction[] actions = {
            new BIInitConfigurePaneAction(),
            new BIGetAllBusinessPackagesAction(),
            new BICreateANewBusinessPackageAction(),
            new BIGetBriefTablesOfOnePackageAction(),
            new BIGetConnectionNamesAction(),
            new BIGetAllTranslatedTablesByConnectionAction(),
            new BIUpdateTablesInPackageAction(),
            new BIGetFieldsInTableAction(),
            new BIRemoveBusinessPackagesAction(),
            new BIRemoveTableFromBusinessPackageAction(),
            new BIGetAllFieldsInDBTableAction(),
            new BICheckCubeStatusAction(),
            new BIImportDBTableConnectionAction(),
            new BIGetAllTemplatesMadeByAdminAction(),
            new BIGetPackageAuthorityAction(),
            new BISavePackageAuthorityAction(),
            new BIGetFieldsInfor4BuildRelation(),
            new BIGetFullTableInforByConnectionSchemaTableNameAction(),
            new BIFetchEmbConnectionTranslaterAction(),
            new BIGetAndModifyCubeUpdateTimeAction(),
            new BISynchronousTableInforInPackage(),
            new BICreateFieldsUnionAction(),
            new BIGetUserLoginInfoAction(),
            new BISetUserLoginInfoTableAction(),
            new BIGetTableStringFieldAction(),
            new BIGetLoginUserStringColumnAction()
    };

    @Override
    public String actionOP() {
        return "fr_bi_configure";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The same shared action table is passed on every call, and sessionID is not used.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
