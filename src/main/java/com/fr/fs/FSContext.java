/*
 * Reports whether the platform is enabled through the shared FSConfig, switches it on and saves
 * the configuration at most once, and loads the entry, role, department and module caches once per
 * environment. An environment change resets the loaded flag, so the next initData loads again.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.ModuleCache;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

/**
 * 平台环境管理类.
 * <p/>
 * <p/>
 * 负责控制平台的初始化流程, 以及相关数据的加载等.
 */
public class FSContext {
    // 是否启用数据
    private static boolean DATA_ON = false;

    static {
        // Runs on each environment change, so the caches are loaded again on the next initData
        // call.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                // 环境更改时置false 重新读一下 otherwise, just load data once.
                DATA_ON = false;
            }
        });
    }

    public static boolean isUseFS() {
        return FSConfig.getInstance().isUseFS();
    }

    /**
     * The outer check skips locking when the platform is already enabled. The inner check runs
     * under the config's monitor, which isUseFS and setUseFS also use, so only one caller sets the
     * flag and writes the resource. A failed write is logged, and the flag stays true in memory.
     */
    public static void setUseingFS() {
        if (!isUseFS()) {
            FSConfig config = FSConfig.getInstance();
            synchronized (config) {
                if (!config.isUseFS()) {
                    config.setUseFS(true);
                    try {
                        FRContext.getCurrentEnv().writeResource(config);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static boolean isDataOn() {
        return DATA_ON;
    }

    /**
     * Each cache is initialized in its own try, so a failure is logged without stopping the
     * others. DATA_ON becomes true even after failures, so nothing is retried until an environment
     * change resets it.
     */
    public static void initData() {
        if (DATA_ON) {
            return;
        }

        synchronized (FSContext.class) {
            // Checked again under the class lock, so concurrent callers load the caches only once.
            if (DATA_ON == false) {
                try {
                    EntryCache.initCacheTree();
                } catch (Exception e) {
                    FRContext.getLogger().error("Entry Data inited failed! :" + e.getMessage(), e);
                }

                try {
                    CustomRoleCache.initCache();
                } catch (Exception e) {
                    FRContext.getLogger().error("Simple Role Data inited failed! :" + e.getMessage(), e);
                }

                try {
                    CompanyRoleCache.initCache();
                } catch (Exception e) {
                    FRContext.getLogger().error("Job Role Data inited failed! :" + e.getMessage(), e);
                }
                try {
                    DepartmentCache.initCacheTree();
                } catch (Exception e) {
                    FRContext.getLogger().error("Department Data inited failed! :" + e.getMessage(), e);
                }
                try {
                    ModuleCache.initCacheTree();
                } catch (Exception e) {
                    FRContext.getLogger().error("Module Data inited failed! :" + e.getMessage(), e);
                }

                DATA_ON = true;
            }
        }

    }
}
