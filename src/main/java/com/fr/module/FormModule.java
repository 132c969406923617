/*
 * Form module that extends its parent's registrations rather than replacing them. It appends
 * widget, login, logout and platform-touch services, the form weblet creator and three test
 * scripts, and it swaps in the form login UI executor.
 */
package com.fr.module;

import com.fr.chart.web.ChartModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.FormLoginUIExecuter;
import com.fr.web.core.service.LogInServiceForOld;
import com.fr.web.core.service.LogInUIServiceForOld;
import com.fr.web.core.service.LogOutServiceForOld;
import com.fr.web.core.service.LoginOutService;
import com.fr.web.core.service.LoginUIExecutor;
import com.fr.web.core.service.PlatFormTouchService;
import com.fr.web.core.service.WidgetDemoService;
import com.fr.web.core.service.WidgetService;
import com.fr.web.weblet.FormletCreator;

public class FormModule extends ChartModule {
    @Override
    public Service[] service4Register() {
        // ArrayUtils.addAll keeps the parent's services first and then adds these seven in the
        // order listed.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{
                new WidgetService(),
                new WidgetDemoService(),
                new LoginOutService(),
                new PlatFormTouchService(),
                new LogInServiceForOld(),
                new LogOutServiceForOld(),
                new LogInUIServiceForOld()
        });
    }

    @Override
    public WebletCreator[] webletCreator4Register() {
        return ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                FormletCreator.getInstance()
        });
    }

    @Override
    public LoginUIExecutor loginUIExecutor4Register() {
        // Replaces ServerModule's default, so start registers a FormLoginUIExecuter.
        return new FormLoginUIExecuter();
    }

    @Override
    public String[] getFiles4WebUnitTest() {
        // The parent's script paths come first, followed by the three form and widget test
        // scripts.
        return ArrayUtils.addAll(super.getFiles4WebUnitTest(), new String[]{
                "/com/fr/web/core/js/test.jquery.ux.js",
                "/com/fr/web/core/js/test.form.widget.js",
                "/com/fr/web/core/js/test.widget.ux.js"
        });
    }
}
