/*
 * Parameter-form button whose click runs a script loaded from a GBK-encoded template resource,
 * added after whatever listeners the parent Button already creates; equality also requires the
 * other object to be a FormResetButton.
 */
package com.fr.report.web.button.form;

import com.fr.base.TemplateUtils;
import com.fr.form.base.Listener;
import com.fr.form.ui.Button;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

/**
 * 用于重置参数组件值的按钮
 */
public class FormResetButton extends Button {
	public FormResetButton() {
		super();
	}
	
	public FormResetButton(String text) {
		super(text);
	}
	
	/**
	 * The template is read again on every call, so each listener array carries a freshly loaded
	 * script.
	 */
	public Listener[] createListeners(Repository ui) {
		return ArrayUtils.addAll(super.createListeners(ui),new Listener[] {
			      new Listener("click",new JavaScriptImpl(TemplateUtils.readTemplate2String("/com/fr/report/web/ui/impl/form/formresetbutton.tpl", "GBK")))
		});
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof FormResetButton)) {
			return false;
		}

		return super.equals(o);
	}
}
