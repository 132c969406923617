/*
 * Serves the "process_ob" operation: each request is handed to the dispatcher with the save, list,
 * remove and simple-list actions, but only if the workflow licence check made at class load
 * passed. getAllProcessID collects the ids of every definition in ProcessDefineCache.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBService extends NoSessionIDService {
    /**
     * Set once by the static block when the class loads and read on every request.
     */
    private static boolean supportWorkFlow;
    
    public String actionOP() {
        return "process_ob";
    }

    /**
    * 分发ProcessOB相关的请求
    * @param request  请求
    * @param response  响应
    * @param sessionIDInfor  sessionID
    * @throws Exception 
    */
    public void process(HttpServletRequest request, HttpServletResponse response, String sessionIDInfor) throws Exception {
    	// Fails before dispatch, so no action runs without workflow support.
    	if (!supportWorkFlow) {
    		throw new RegistEditionException(VT4FR.WORK_FLOW);
    	}
        
        WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, actions);
    }

    private static ActionNoSessionCMD[] actions = { new ProcessOBSaveAction(), new ProcessOBAllAction(), new ProcessOBRemoveAction(), new ProcessOBSimpleAction()};
    
    static {
    	// Both a usable licence and workflow support must hold.
    	supportWorkFlow = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.WORK_FLOW.support();
    }

    public static List getAllProcessID() {
        ProcessOB[] processOBs = null;
        try {
            processOBs =  ProcessDefineCache.getInstance().getAllProcess();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Returns null, not an empty list, when the cache cannot be read, so callers must
            // check.
            return null;
        }
        List ids = new ArrayList(processOBs.length);
        for (int j = 0, len = processOBs.length; j < len; j++) {
            ids.add(new Long(processOBs[j].getId()));
        }
        return ids;
    }
}
