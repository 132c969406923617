/*
 * Serves the touchfs op through the old-style op service, supplying a new FSLoadLoginAction as its
 * action.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.service.OpServiceForOld;

public class FSTouchService extends OpServiceForOld {

    /**
     * 操作命令。用于显示
     */
    public String actionOP() {
        return "touchfs";
    }

    protected ActionNoSessionCMD createAction() {
        return new FSLoadLoginAction();
    }
}
