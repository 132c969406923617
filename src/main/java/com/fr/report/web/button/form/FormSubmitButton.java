/*
 * Parameter-form query button bound to the Enter hotkey. Its click first runs the shared disable
 * action and then the script from a GBK-encoded template, and both listeners are appended after
 * the parent's listeners.
 */
package com.fr.report.web.button.form;

import com.fr.base.TemplateUtils;
import com.fr.form.base.Listener;
import com.fr.form.event.ActionUtils;
import com.fr.form.ui.FreeButton;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

/**
 * 用于加载表单报表页
 */
public class FormSubmitButton extends FreeButton{

    public FormSubmitButton() {
        super(Inter.getLocText("Query"));
        this.setHotkeys("enter");
    }

    /**
     * @param text 按钮文字
     */
    public FormSubmitButton(String text) {
        super(text);
        this.setHotkeys("enter");
    }

    /**
     * The two click listeners keep this order in the array, with the disable action ahead of the
     * template script.
     */
    public Listener[] createListeners(Repository ui) {
        return ArrayUtils.addAll(super.createListeners(ui), new Listener[]{
                new Listener("click", new JavaScriptImpl(ActionUtils.getDisableAction())),
                new Listener("click", new JavaScriptImpl(TemplateUtils.readTemplate2String("/com/fr/report/web/button/form/formsubmitbutton.tpl", "GBK")))
        });
    }

    public boolean equals(Object o) {
        return o instanceof FormSubmitButton && super.equals(o);
    }
}
