/*
 * Fetches the shared-report DAO from the singleton configuration's control object.
 */
package com.fr.bi.fs;

import com.fr.fs.FSConfig;

public class BISharedReportAction {
    
    public static void saveBISharedReport(long bid, long[] users) {
        FSConfig config = FSConfig.getInstance();
        config.getControl().getBISharedReportDAO();
    }
}
