/*
 * Server module that registers the two JavaScript unit-test services and one base test script, and
 * no weblet creators.
 */
package com.fr.module;

import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.JavaScriptUnitTestService;
import com.fr.web.core.service.JavaScriptUnitTestSourceService;

public class BaseModule extends ServerModule{

    @Override
    public Service[] service4Register() {
        return new Service[]{
                new JavaScriptUnitTestService(),
                new JavaScriptUnitTestSourceService()
        };
    }

    @Override
    public WebletCreator[] webletCreator4Register() {
        // An empty array rather than null, because ServerModule.start loops over it directly.
        return new WebletCreator[0];
    }

    @Override
    public String[] getFiles4WebUnitTest() {
        return new String[]{
                "/com/fr/web/core/js/test.jquery.base.js",
        };
    }
}
