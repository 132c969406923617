/*
 * Serves the "fr_dialog" operation: process hands every request, with its session ID, to
 * WebActionsDispatcher together with a fixed list of eight dialog actions covering page setup,
 * print server, email, Acrobat Reader and parameters.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DialogService implements Service {

    /**
     * A single static array shared by all requests and built once when the class loads.
     */
    private static ActionCMD[] actions =
            new ActionCMD[]{
                    new ReadPageSetUpDialogAction(),
                    new ReadPageSetUpTplAction(),
                    new ChangePageSetupAction(),
                    new ReadPrintServerDialogAction(),
                    new SubmitPrintServerDialogActioin(),
                    new WriteEmailDialogAction(),
                    new AcrobatReaderDialogAction(),
                    new ParametersDialogAction()
            };

    /**
     * 返回service的名字
     *
     * @return 服务名
     */
    public String actionOP() {
        return "fr_dialog";
    }

    /**
     * service的处理逻辑
     *
     * @param req      请求
     * @param res      响应
     * @param op       参数op的值
     * @param sessionID sessionID
     * @throws Exception 抛异常
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
