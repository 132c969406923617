/*
 * Abstract server module. On start it first runs the base bean registration, then hands the
 * subclass's services, weblet creators, test script paths and login UI executor to their global
 * registries.
 */
package com.fr.module;

import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.LoginUIExecutor;
import com.fr.web.core.service.LoginUIFactory;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

public abstract class ServerModule extends TopModule {

    @Override
    public void start() {
        // The base registrations run before any web registration.
        super.start();
        ReportDispatcher.registerGroupService(service4Register());
        WebletCreator[] creators = webletCreator4Register();
        // The array must not be null; an empty one registers nothing.
        for (WebletCreator creator : creators) {
            WebletFactory.registerWebletCreator(creator);
        }
        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
        LoginUIFactory.registerUIExecuter(loginUIExecutor4Register());
    }

    public abstract WebletCreator[] webletCreator4Register();

    public abstract String[] getFiles4WebUnitTest();

    public abstract Service[] service4Register();


    /**
     * Used by any subclass that does not override it.
     */
    public LoginUIExecutor loginUIExecutor4Register() {
        return LoginUIExecutor.DEFAULT;
    }
}
