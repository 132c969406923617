/*
 * Produces cache ids from a process-wide counter, prefixed with the manager's id prefix and an
 * underscore when one is set, e.g. prefix srv and counter 7 give srv_7.
 */
package com.fr.web.cache;

import com.fr.stable.StringUtils;

public class ReportCacheIdGenerator {

    private static int id = 0;
    private static char separator = '_';

    public static String getId() {
        int current;
        synchronized (ReportCacheIdGenerator.class) {
            // Wrapping to 0 before the increment keeps ids in 1 to Integer.MAX_VALUE, restarting
            // at 1.
            if (id == Integer.MAX_VALUE) {
                id = 0;
            }
            id++;
            current = id;
        }
        String prefix = ReportCacheManager.getInstance().getIdPrefix();
        if (StringUtils.isNotBlank(prefix)) {
            return new StringBuffer(prefix).append(separator).append(current).toString();
        }
        return Integer.toString(current);
    }
}
