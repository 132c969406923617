/*
 * Adds the chart service to the services the base module registers, and adds no weblet creators to
 * the base module's.
 */
package com.fr.chart.web;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;

/**
 * 图表模块
 */
public class ChartModule extends BaseModule {

    @Override
    public Service[] service4Register() {
        return ArrayUtils.addAll(super.service4Register(), new Service[]{
                new Chart4BSService()
        });
    }
    
    @Override
    public WebletCreator[] webletCreator4Register() {
    	// The empty array leaves the base list as it is.
    	return ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
        });
    }
}
