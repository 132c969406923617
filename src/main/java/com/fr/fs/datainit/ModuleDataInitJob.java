/*
 * Seeds the Module table with the platform's menu tree inside one transaction. On the first use
 * recorded in FSConfig, beforeinit passes the Module class to session.delete and turns the flag
 * off. A root manager module is then saved, followed by ten child modules under it.
 * PlateFactory.savePlate2Module is then called with the same session and the root id, before the
 * commit. Any failure rolls the transaction back and rethrows, and the finally block always closes
 * the transaction. The Module class is looked up by name on first use and kept in a static field.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.Module;
import com.fr.general.Inter;

/**
 * 初始化Module表中的数据，其中存放了平台中要用到的菜单信息。
 */
public class ModuleDataInitJob implements DataInitJob {
    private static ModuleDataInitJob instance = new ModuleDataInitJob();

    private ModuleDataInitJob () {
    }

    /**
     * 得到实例对象。
     * @return 实例对象
     */
    public static ModuleDataInitJob getInstance() {
         return instance;
    }

    /**
     * 在initData过程中发生错误时获取错误信息，方法用于日志记录。
     * @return 错误信息
     */
    public String errorInfo() {
        return "Default module data inited failed!";
    }

    /**
     * 进行Module表的初始化。
     * @param session 进行初始化投入使用的DAOSession
     * @param force 此处未使用
     * @throws Exception session操作异常，或创建默认模块数据失败异常
     */
    public void initData(DAOSession session, boolean force) throws Exception {
        try {
            session.beginTransaction();
            String root = "";
            // Runs before any save, so on first use the delete issued there comes ahead of the new
            // module rows in the same transaction.
            beforeinit(session);
            Module fsman = new Module(Inter.getLocText("Platform_Module_FSManager"), "emb:emb:fsmanager", root, 1L, -1L);
            session.save(fsman);
            //fs manager下子节点
            Module reportmgr = new Module(Inter.getLocText("Platform_Module_ReportManager"), "emb:reportmanager", root, 2L, fsman.getId());
            session.save(reportmgr);
            Module customer = new Module(Inter.getLocText("Platform_Module_Customer"), "emb:customer", root, 3L, fsman.getId());
            session.save(customer);
            Module serverset = new Module(Inter.getLocText("platform_Module_ServerSettings"), "emb:serversettings", root, 5L, fsman.getId());
            session.save(serverset);
            Module dataSet = new Module(Inter.getLocText("BI_Global_Config"), "emb:datasettings", root, 7L, fsman.getId());
            session.save(dataSet);
            Module registerinfo = new Module(Inter.getLocText("Platform_Module_RegisterInfo"), "emb:registerinfo", root,  8L, fsman.getId());
            session.save(registerinfo);
            Module monitor = new Module(Inter.getLocText("Platform_Module_Monitor"), "emb:monitor", root, 9L, fsman.getId());
            session.save(monitor);
            Module accessinfo = new Module(Inter.getLocText("Platform_Module_AccessInfo"), "emb:accessinfo", root, 10L, fsman.getId());
            session.save(accessinfo);
            Module log = new Module(Inter.getLocText("Platform_Module_Log"), "emb:log", root, 11L, fsman.getId());
            session.save(log);
            Module sysexam = new Module(Inter.getLocText("Platform_Module_SysExam"), "emb:sysexam", root, 12L, fsman.getId());
            session.save(sysexam);
            Module title = new Module(Inter.getLocText("FS_Attr_Setting"), "emb:title", root, 14L, fsman.getId());
            session.save(title);

            // Shares this session and runs before the commit, so its work falls in the same commit
            // or rollback as the modules above.
            PlateFactory.savePlate2Module(session, fsman.getId());
            session.commit();
        } catch (Exception e) {
            try {
                session.rollback();
            } catch (Exception re) {
                // A failed rollback is logged with the original exception, and that exception is
                // still rethrown.
                FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
            }
            throw e;
        } finally {
            session.closeTransaction();
        }
    }

    private void beforeinit(DAOSession session) throws Exception{
        if (FSConfig.getInstance().isFirstUse()) {
            // Later calls, with the flag already off, skip this delete and go straight to the
            // saves.
            session.delete(moduleClass == null ? moduleClass = class$("com.fr.fs.base.entity.Module") : moduleClass);
            FSConfig.getInstance().setFirstUse(false);
            // The flag is turned off and the configuration is written here, before any module is
            // saved.
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }
	 static Class moduleClass;
	 static Class class$(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
