/*
 * Writes an HTML status page for the "test_c_all" command. When clustering is off, only "Cluster
 * is close!" is printed. Otherwise the page shows this server's details, the main share server's
 * details and, for each other configured server, its address and the reply to a "test_c_success"
 * request sent to it. The inherited helpers print the local details and send the remote requests.
 * An IOException from one server is printed in place of its reply, and the loop goes on to the
 * next server.
 */
package com.fr.web.core.service;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 负责测试集群全部server是否可达
 *
 */
public class ClusterTestAllAction extends AbstractClusterAction {
    /**
     * 输出集群各server的测试结果
     */
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter pw = response.getWriter();
        pw.print("<html>");
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            pw.print("Cluster is start<br/>");

            printSelfServiceInfo(pw);
            printMainShareServiceInfo(pw);

            pw.print("Other Server List:<br/>");
            // Lists the servers other than the one ClusterUtilService reports as this server;
            // numbering on the page starts at 1.
            List otherService = ClusterConfigManager.getInstance().getOtherServices(ClusterUtilService.getInstance().getSelfService());
            for (int i = 0; i < otherService.size(); i++) {
                ClusterService aService = (ClusterService) otherService.get(i);
                pw.print("NO" + (i + 1) + ": ");
                pw.print("ServiceName:" + aService.getServiceName() + " = " + aService.getIp() + ":" + aService.getPort() + "/" + aService.getWebAppName() + "<br/>");
                pw.print("------------------------------------------<br/>");
                pw.print("Test it(op = cluster_test) - RE:<br/>");
                try {
                    // "test_c_success" is the command of ClusterTestIsStartAction, so each peer
                    // answers with its own status page, which in turn probes that peer's other
                    // servers with "re_cluster_test".
                    pw.print(testOtherClusterService(aService, "test_c_success") + "<br/>");
                } catch (IOException e) {
                    pw.print(e.getMessage() + "<br/>");
                }
                pw.print("------------------------------------------<br/>");
                pw.print("<br/><br/><br/><br/>");
            }
        } else {
            pw.print("Cluster is close!<br/>");
        }
        pw.print("</html>");
    }

    @Override
    public String getCMD() {
        return "test_c_all";
    }
}
