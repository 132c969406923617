/*
 * Starts modules by class name and tracks which ones have started in a static set, so each class
 * name is started at most once until stopModules clears the set.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.stable.module.Module;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 描述模块内容类，用于模块数据管理
 */

public class ModuleContext {

    /**
     * Holds the class names of modules whose start() returned normally; it is not synchronized.
     */
    private static Set startedModules = new HashSet();

    /**
     * 判断模块是否已经启动了
     * 
     * @param mClass
     *            模块名称
     * @return 如果模块已经启动了, 则返回true; 否则返回false
     */
    public static boolean isModuleStarted(String mClass) {
        return startedModules.contains(mClass);
    }

    /**
     * 启动对应的模块
     * 
     * @param mClassName
     *            模块名
     */
    public static void startModule(String mClassName) {
        if (isModuleStarted(mClassName)) {
            return;
        }
        try {
            // The class is loaded by name and created through its no-argument constructor, so a
            // module needs a public one.
            Class mClass = GeneralUtils.classForName(mClassName);
            Module module = (Module) mClass.newInstance();
            module.start();
            // The name is recorded only after start() returns, so a module whose start fails is
            // retried on the next call.
            startedModules.add(mClassName);
            FRContext.getLogger().info(
                    new StringBuffer().append("Module ").append(mClassName).append(
                            " is started.").toString());
        } catch (InstantiationException e) {
            // Only these four reflection and cast errors are caught and logged; an exception
            // thrown by start() itself is not caught here.
            FRContext.getLogger().error(
                    new StringBuffer().append("Can't start the module: ").append(mClassName)
                            .toString(), e);
        } catch (IllegalAccessException e) {
            FRContext.getLogger().error(
                    new StringBuffer().append("Can't start the module: ").append(mClassName)
                            .toString(), e);
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().error(
                    new StringBuffer().append("Can't found the module: ").append(mClassName)
                            .toString(), e);
        } catch (ClassCastException e) {
            FRContext.getLogger().error(
                    new StringBuffer().append("Can't start the module: ").append(mClassName)
                            .toString(), e);
        }
    }

    /**
     * 停止模块运行
     * 
     */
    public static void stopModules() {
        Iterator it = startedModules.iterator();
        while (it.hasNext()) {
            try {
                Class mClass =  GeneralUtils.classForName(it.next().toString());
                // A new instance of each recorded class is created here rather than reusing the
                // instance that was started, and stop() is called only when it reports it needs to
                // release resources.
                Module module = (Module) mClass.newInstance();
                if (module.isNeedReleaseResource()) {
                    module.stop();
                }
            } catch (Exception e) {
                // A failure on one module is logged and the loop goes on to the rest.
                FRContext.getLogger().error(e.getMessage());
            }
        }
        // The set is cleared even if some modules failed to stop, so all of them count as not
        // started afterwards.
        startedModules.clear();
    }


}
