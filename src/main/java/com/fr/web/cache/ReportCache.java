/*
 * Holds one report entry with its parameter map and lazily builds the executed workbook, keeping
 * it only behind a soft reference so memory pressure can reclaim it. Each instance takes an id
 * from ReportCacheIdGenerator when it is constructed. getResultWorkBook executes the template
 * again whenever the reference is absent or cleared, and otherwise only logs an access without
 * execution.
 */
package com.fr.web.cache;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogger;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.web.core.MatchMapContainer;

import java.lang.ref.SoftReference;
import java.util.Map;

public class ReportCache extends MatchMapContainer {
    private String id;//为了image的id跟cache的唯一时使用
    private ReportEntry reportEntry;
    private SoftReference reference;
    /**
     * Stays -1 until the first execution; each execution after the reference is cleared overwrites
     * it.
     */
    private long createTime = -1;//创建时间

    public ReportCache(ReportEntry entry, Map paraMap) {
        super(paraMap);
        this.reportEntry = entry;
        this.id = ReportCacheIdGenerator.getId();
    }

    //创建缓存的时间，一切顺利的等到此函数被调用时才会被是为缓存已被创建
    public long createTime() {
        return this.createTime;
    }

    /**
     * 通过参数得到格式化模板
     *
     * @param root 格式化模板
     * @return 结果报表
     */
    public synchronized ResultWorkBook getResultWorkBook(TemplateWorkBook root) {
        // Reading the reference once into a local keeps the result strongly reachable for the rest
        // of the call, so it cannot be collected between the null check and the return.
        ResultWorkBook rel = (ReportCache.this.reference != null) ? ((ResultWorkBook) ReportCache.this.reference.get()) : null;
        if (rel == null) { //引用没创建过，或已被回收
            PageWorkBook executed = LogUtils.executeAndLogRecord(root, reportEntry.getBookPath(), paraMap);
            rel = executed;
            ReportCache.this.reference = new SoftReference(rel);
            // Set only after execution returns, so a throwing execution leaves the previous value
            // or -1.
            ReportCache.this.createTime = System.currentTimeMillis();
        } else {
            LogUtils.recordAccessNoExecuteInfo(reportEntry.getBookPath(), DeclareRecordType.EXECUTE_TYPE_PAGE,
                    FRLogger.createParamString(paraMap));
        }

        return rel;
    }

    public String getId() {
        return this.id;
    }
}
