/*
 * Base for analysis services. isSupportAnalysis lets subclasses require that VT4FR accepts the
 * context bytes and that DATA_ANALYSIS is supported, and it checks both again on every call.
 */
package com.fr.web.core.service;

import com.fr.base.FRCoreContext;
import com.fr.general.VT4FR;
import com.fr.stable.web.core.Service;

/**
 * 自助数据分析服务基类
 *
 */
public abstract class AnalysisService implements Service{

	
	/**
	 * 是否支持自助数据分析
	 */
	protected boolean isSupportAnalysis(){
		return VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.DATA_ANALYSIS.support();
	}

}
