/*
 * Handles "test_c_success" by writing an HTML page that states whether clustering and cluster
 * sharing are enabled, followed by this server's and the main share server's details. For each
 * other server it prints the address and then either the reply to a "re_cluster_test" request in
 * green or the IOException message in red. When clustering is off, only "Cluster is close!" is
 * written. ClusterTestAllAction asks each of its peers to run this command.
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
 * 负责测试集群是否开启
 *
 */
public class ClusterTestIsStartAction extends AbstractClusterAction {


    /**
     * 输出集群开启状态及各server的测试结果
     */
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter pw = response.getWriter();
        pw.print("<html>");
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            pw.print("Cluster is start!<br/>");
            pw.print("Cluster Share is "); // 是否启用共享
            // The three prints join into "Cluster Share is not start!" when sharing is off and
            // "Cluster Share is start!" when it is on.
            if (!ClusterConfigManager.getInstance().isUseShare()) {
                pw.print("not ");
            }
            pw.print("start!<br/>");

            printSelfServiceInfo(pw);

            printMainShareServiceInfo(pw);

            pw.print("Other Server List:<br/>");
            List otherService = ClusterConfigManager.getInstance().getOtherServices(ClusterUtilService.getInstance().getSelfService());
            for (int i = 0; i < otherService.size(); i++) {
                ClusterService aService = (ClusterService) otherService.get(i);
                pw.print("NO" + (i + 1) + ": ");
                pw.print("ServiceName:" + aService.getServiceName() + " = " + aService.getIp() + ":" + aService.getPort() + "/" + aService.getWebAppName() + " - ");

                try {
                    // A failing peer only turns its own line red; the loop carries on with the
                    // next server.
                    pw.print("<font color='green'>" + testOtherClusterService(aService, "re_cluster_test") + "</font><br/>");
                } catch (IOException e) {
                    pw.print("<font color='red'>" + e.getMessage() + "</font><br/>");
                }
                pw.print("<br/><br/>");
            }
        } else {
            pw.print("Cluster is close!<br/>");
        }

        pw.print("</html>");
    }

    /**
     * 命令op
     *
     * @return 命令
     */
    public String getCMD() {
        return "test_c_success";
    }

}
