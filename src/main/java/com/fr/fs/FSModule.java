/*
 * Engine module for the FS platform. It adds its own RPC services after the parent module's, names
 * one session parameter to filter, and initialises data once startup finishes. On stop it releases
 * resources. Both startFinish and stop walk every plate registered in PlateFactory by name, so a
 * plate gets initData and release only if it was registered before these run.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.fs.web.service.ExternalSourceService;
import com.fr.fs.web.service.FSEntryService;
import com.fr.fs.web.service.FSLoadService;
import com.fr.fs.web.service.FSMainService;
import com.fr.fs.web.service.FSManagerService;
import com.fr.fs.web.service.FSMobileFavoriteService;
import com.fr.fs.web.service.FSMobileMainService;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.fs.web.service.FSSetService;
import com.fr.fs.web.service.FSSystemExamineService;
import com.fr.fs.web.service.FSTouchService;
import com.fr.fs.web.service.FSUtilService;
import com.fr.report.module.EngineModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.core.Service;

import java.util.Iterator;

/**
 * 整个fs模块的启动和关闭相关的内容
 */
public class FSModule extends EngineModule {
	/**
	 * FS模块中的一些service
	 * @return 一些FS模块的rpc服务
	 */
	public Service[] service4Register() {
		// The FS services are appended after whatever the parent module returns, keeping both
		// orders.
		return ArrayUtils.addAll(super.service4Register(), new Service[]{
				new FSOpenEntryService(),
				new FSEntryService(),
				new FSMainService(),
				new FSMobileFavoriteService(),
				new FSSetService(),
				new FSManagerService(),
				new FSUtilService(),
				new FSSystemExamineService(),
				new FSMobileMainService(),
				new FSLoadService(),
				new FSTouchService(),
				// 外部数据源服务，是通用的逻辑，所以在fs模块中
				new ExternalSourceService()
		});

	}
	
	/**
	 * 过滤session中的参数名
	 * @return 过滤参数名的集合
	 */
	public String[] filterParameters4BaseSession(){
		// The only name given is the FS auth key.
		return new String[]{"fr_fs_auth_key"};
	}
	
	/**
	 * plate的数据初始化
	 */
	public void startFinish(){
		// FSContext data is set up only when FS is in use, but every registered plate is
		// initialised either way.
		if(FSContext.isUseFS()){
			//开启FS后，传递参数记录
			FSContext.initData();
		}

        // Iteration order follows the keys of a HashMap, so it is not the order in which plates
        // were registered.
        Iterator plateNameIt = PlateFactory.plateNameIterator();
        while (plateNameIt.hasNext()) {
        	// The lookup cannot return null here, because putPlate2Factory never stores a null
        	// plate.
        	FSPlate indsidePlate = PlateFactory.getPlateWithPlateName((String)plateNameIt.next());
        	indsidePlate.initData();
        }
	}
	
	/**
	 * 释放plate相关的资源
	 */
	public void stop() {
		// FSConfig is released before the plates, and any Throwable is logged by message only; a
		// plate that throws stops the release of the plates after it without failing shutdown.
		try {
            FSConfig.release();
            Iterator plateNameIt = PlateFactory.plateNameIterator();
            while (plateNameIt.hasNext()) {
            	FSPlate indsidePlate = PlateFactory.getPlateWithPlateName((String)plateNameIt.next());
            	indsidePlate.release();
            }
        } catch (Throwable t) {
        	FRContext.getLogger().error("shutdown fs module schedule failed" + t.getMessage());
        }
	}

    /**
     * 模块是否需要释放资源
     * @return 如果模块需要释放资源就返回true
     */
    public boolean isNeedReleaseResource(){
        return true;
    }
}
