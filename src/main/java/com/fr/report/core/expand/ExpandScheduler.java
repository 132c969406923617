/*
 * Schedules the expansion of reports that can refer to one another. Per-report state, task,
 * dependency row and expand time are kept in parallel lists indexed like reports. A driver
 * alternates findNextPending and expandTask. expandTask computes the expand time, then either runs
 * the report or marks it blocked while a report it depends on is still running; after each
 * completion it runs any blocked reports whose dependencies have cleared. markDependencies handles
 * sheet references: a pending target is expanded at once, and a running one is recorded in the
 * current report's dependency row.
 */
package com.fr.report.core.expand;

import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 表达式运算调度器
 */
public abstract class ExpandScheduler {
    //维护所有待展开的报表对象
    protected ListMap reports = null;
    //当前处理的报表索引
    protected int currentIndex = 0;
    //下一次查找待处理报表的起始索引
    protected int scanIndex = 0;
    //各报表的处理状态值
    protected IntList states = null;
    //处理状态值 堵塞
    protected static final int STATE_BLOCKED = 2;
    //处理状态值 处理完成
    protected static final int STATE_DONE = 1;
    //处理状态值 处理中
    protected static final int STATE_RUNNING = -1;
    //处理状态值 待处理
    protected static final int STATE_PENDING = 0;
    //公用参数
    protected Map parameters = null;
    //展开计算器集合
    protected List elementCases = null;
    /*
     * 记录每个展开的依赖关系，每个报表对应一个int[]，值为1表示依赖该位置上正在展开的报表
     */
    protected List dependencies = null;
    /*
     * 记录展开表达式的计算时间
     */
    protected List expandTimes = null;
    //当前的任务
    protected DataSourceCalculator currentTask = null;

    /**
     * 计算展开时间
     *
     * @param task 运算的任务
     * @return 长整型值
     * 根据展开任务，返回任务的展开时
     */
    protected abstract long computeExpandTime(DataSourceCalculator task);

    /**
     * 执行展开格
     *
     * @param task       任务
     * @param expandTime 展开时间
     */
    protected abstract void runECReport(DataSourceCalculator task, long expandTime);

    /**
     * 执行延迟任务
     *
     * @param pos 执行位置
     */
    protected abstract void runDeferredReport(int pos);

    /**
     * 寻找下一个任务
     *
     * @return 返回logic型值
     * 查找下一个任务
     */
    protected boolean findNextPending() {
        // Scanning starts at scanIndex, which only moves forward, so earlier slots are not
        // searched again; the first pending slot ends the search, and the result is whether that
        // slot holds a task.
        if (reports == null) {
            return false;
        }
        int i = scanIndex, sz = states.size();
        for (; i < sz; i++) {
            if (states.get(i) == STATE_PENDING) {
                currentIndex = i;
                scanIndex = i + 1;
                currentTask = (DataSourceCalculator) elementCases.get(i);
                return currentTask != null;
            }
        }
        return false;
    }

    /**
     * 展开任务
     *
     * @param task 任务
     *             处理展开任务
     */
    protected void expandTask(DataSourceCalculator task) {
        // Marked running before the expand time is computed, so a markDependencies call that meets
        // this report now records a dependency instead of expanding it a second time.
        states.set(currentIndex, STATE_RUNNING);
        long expandTime = computeExpandTime(task);
        // Stored before the blocking check because runDeferredReport later reads this time when it
        // runs a blocked report.
        expandTimes.set(currentIndex, new Long(expandTime));
        int[] bits = (int[]) dependencies.get(currentIndex);
        for (int i = 0; i < bits.length; i++) {
            // Example: if report 0 has bits[2] == 1 and report 2 is still running, report 0
            // becomes blocked and is not run here.
            if (bits[i] == 1 && states.get(i) == STATE_RUNNING) {
                states.set(currentIndex, STATE_BLOCKED);
                return;
            }
        }
        runECReport(task, expandTime);
        states.set(currentIndex, STATE_DONE);
        //判断最新的状态里是否有延迟数字。
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i) == STATE_BLOCKED) {
                bits = (int[]) dependencies.get(i);
                boolean noneBlock = true;
                for (int j = 0; j < bits.length; j++) {
                    if (bits[j] == 1 && states.get(j) == STATE_RUNNING) {
                        noneBlock = false;
                        break;
                    }
                }
                if (noneBlock) {
                    runDeferredReport(i);
                    states.set(i, STATE_DONE);
                }
            }
        }

    }

    /**
     * 获得当前任务
     *
     * @return 展开计算器
     */
    protected DataSourceCalculator getCurrentTask() {
        return currentTask;
    }

    /**
     * 根据已有的TemplateElementCase
     *
     * @param i 对应的索引值
     * @return 返回模板展现格
     */
    public abstract TemplateElementCase getTemplateElementCase(int i);

    /**
     * 获得展现格
     *
     * @param i 索引值
     * @return 返回结果展现格
     */
    public abstract ResultElementCase getResultElementCase(int i);

    /**
     * 查找报表名，如果存在该报表名，则返回报表的索引
     *
     * @param sheetName sheet名
     * @return 返回索引值
     */
    public int indexOfReport(String sheetName) {
        // A blank name, or a scheduler with no reports, gives -1, the same as an unknown sheet.
        if (StringUtils.isNotBlank(sheetName) && reports != null) {
            return reports.indexOf(sheetName);
        }
        return -1;
    }

    /**
     * 获得展开计算器
     *
     * @param i 索引值
     * @return 返回展开计算器
     */
    public DataSourceCalculator getTask(int i) {
        return (DataSourceCalculator) elementCases.get(i);
    }

    //获取task的索引
    public int indexOfTask(DataSourceCalculator task) {
        return elementCases.indexOf(task);
    }

    //返回是否忙
    public boolean isBusy(int i) {
        return states.get(i) == STATE_RUNNING || states.get(i) == STATE_BLOCKED;
    }

    //返回sheet名
    protected abstract String getSheetName2(List lst, int i);

    /**
     * 标示依赖者，传递的参是本执行后需要依赖的对象
     *
     * @param lst   展开对象集合
     * @param depon 依赖的计算对象
     */
    public void markDependencies(List lst, DataSourceCalculator depon) {
        // Nothing is recorded for an empty reference list or a scheduler without reports.
        if (lst.size() <= 0 || reports == null) {
            return;
        }
        for (int i = 0, sz = lst.size(); i < sz; i++) {
            String name = getSheetName2(lst, i);
            if (StringUtils.isNotBlank(name)) {
                //depon是需要依赖的结果集对象在report集合位置索引
                int depon_i = reports.indexOf(name);
                //if there's a sheet name refers to current sheet. ignore it
                if (depon_i >= 0 && depon_i != currentIndex) {
                    // A reference to the current report itself is ignored. A running target cannot
                    // be expanded again, so it is marked in the current report's row for
                    // expandTask's blocking check; done or blocked targets are left as they are.
                    int state = states.get(depon_i);
                    //待处理状态 优先处理
                    if (state == STATE_PENDING) {
                        // currentIndex is switched to the target because expandTask works on
                        // currentIndex, and restored afterwards so the caller keeps its own slot.
                        // Example: with report 0 current, a reference to pending report 3 expands
                        // report 3 and then resets currentIndex to 0.
                        int savePoint = currentIndex;
                        currentIndex = depon_i;
                        DataSourceCalculator task = (DataSourceCalculator) elementCases.get(depon_i);
                        if (task != null) {
                            expandTask(task);
                        }
                        currentIndex = savePoint;
                    } else if (state == STATE_RUNNING) {
                        //用dependencies表依赖情况，list里是int[]
                        ((int[]) dependencies.get(currentIndex))[depon_i] = 1;
                    }
                }
            }
        }
    }
}
