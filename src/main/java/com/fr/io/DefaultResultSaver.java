/*
 * Saves result workbooks as .cpr resources through the current environment, using one shared
 * instance. Both save methods go through writeResultWorkBook, which marks the resource write in
 * the log manager, starts the engine module and has the workbook export itself to a stream that
 * the environment opens under resultlets.
 */
package com.fr.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.general.FRLogManager;
import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.result.ResultWorkBook;

import java.io.OutputStream;
import java.util.Map;

public class DefaultResultSaver implements ResultSaver {

    private static DefaultResultSaver instance = new DefaultResultSaver();
    public static DefaultResultSaver getInstance() {
        return instance;
    }

    private DefaultResultSaver() {
    }

    /**
     * 保存
     *
     * @param rwb      ResultWorkBook
     * @param fileName 保存的文件名
     * @throws Exception Exception
     */
    @Override
    public void saveCommon(ResultWorkBook rwb, String fileName, Map obConstrains) throws Exception {
        // Passing true for common makes the workbook export as a PageRWorkBook, so rwb must be
        // one.
        writeResultWorkBook(FRContext.getCurrentEnv(), rwb, fileName + ".cpr", true);
    }

    /**
     * 按照模版保存
     *
     * @param azrwb    AnalyzWorkBook
     * @param fileName 保存的文件名
     * @throws Exception Exception
     */
    @Override
    public void saveAll(AnalyWorkBook azrwb, String fileName, Map obConstrains) throws Exception {
        // Passing false for common makes the workbook export as an AnalyRWorkBook.
        writeResultWorkBook(FRContext.getCurrentEnv(), azrwb, fileName + ".cpr", false);
    }

    /**
     *  写出结果文件
     */
    private boolean writeResultWorkBook(Env env, ResultWorkBook resultWorkBook, String path, boolean common) throws Exception {
        FRLogManager.declareResourceWriteStart(path);
        // The engine module is started by class name before any export, and loadClass is called
        // only while the static field is still null.
        ModuleContext.startModule((engineModuleClass == null ? (engineModuleClass = loadClass("com.fr.report.module.EngineModule")) : engineModuleClass).getName());
        OutputStream writeStream = null;
        try {
            writeStream = env.writeBean(path, "resultlets");
            if (common) {
                ((PageRWorkBook) resultWorkBook).export(writeStream);
            } else {
                ((AnalyRWorkBook) resultWorkBook).export(writeStream);
            }

            writeStream.flush();
            writeStream.close();
        } catch (Exception e) {
            // Any failure is rethrown wrapped by the log manager, and the finally block ends the
            // write declaration whether or not the export succeeded.
            throw FRLogManager.createLogPackedException(e);
        } finally{
            FRLogManager.declareResourceWriteEnd();
        }
        return true;
    }

    // 引擎模块类，首次使用时按名称加载后缓存
    static Class engineModuleClass = null;
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // This turns the checked lookup failure into an unchecked error that keeps the
            // original cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
