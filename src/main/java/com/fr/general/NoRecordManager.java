/*
 * RecordManager that drops every call: each record method returns at once without storing
 * anything, and isOK reports false.
 */
package com.fr.general;

public class NoRecordManager implements RecordManager {

    public NoRecordManager() {

    }

    /**
     * Declares Exception but never throws it; every argument, null included, is ignored. The other
     * record methods behave the same way.
     */
    @Override
    public void recordExecuteInfo(String userId, DeclareRecordType type, String content, long s) throws Exception {

    }

    @Override
    public void recordAccessNoExecuteInfo(String userId, DeclareRecordType type, String content) throws Exception {

    }

    @Override
    public void recordExportInfo(String userId, String content, DeclareRecordType type, long s) {

    }

    @Override
    public void recordPrintInfo(String userId, String content, DeclareRecordType type) {

    }

    @Override
    public void recordErrorInfo(String userId, short type, String content, String taskid, String occurTime) {
    }

    @Override
    public boolean isOK() {
        // Reports false, marking this manager as one that records nothing, unlike a working
        // recorder.
        return false;
    }

    @Override
    public void recordScheduleInfo(String userId, short type, String content, String taskid, String occurTime,
                                   String exceptionMsg) throws Exception {

    }

}
