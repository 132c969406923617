/*
 * Toolbar submit button whose click script depends on two flags: verify (default true) and
 * failVerifySubmit (default false). The flags round-trip through XML as a Verify element that is
 * present only when verify is on and carries failVerifySubmit as an attribute.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 提交报表
 */
public class Submit extends ToolBarButton {

    protected boolean verify = true;
    protected boolean failVerifySubmit = false;

    public Submit() {
        super(TemplateUtils.i18nTpl("Utils-Submit"), IconManager.SUBMIT.getName());
    }

    public Submit(String text, String iconName) {
        super(text, iconName);
    }

    public JavaScriptImpl clickAction(Repository ui) {
        // With verify on and failVerifySubmit off, this calls verifyAndWriteReport(true, this) on
        // the content panel. With both on, it uses the getSubmitReportFociblyVerifyAction script.
        // With verify off, it uses getSubmitReportFociblyAction whatever failVerifySubmit is.
        return new JavaScriptImpl(
                verify ? (failVerifySubmit ? WebContentUtils.getSubmitReportFociblyVerifyAction(ui)
                        : WebContentUtils.getContentPanel(ui) + ".verifyAndWriteReport(true, this)")
                        : WebContentUtils.getSubmitReportFociblyAction(ui)
        );
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isFailVerifySubmit() {
        return failVerifySubmit;
    }

    public void setFailVerifySubmit(boolean failVerifySubmit) {
        this.failVerifySubmit = failVerifySubmit;
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (isVerify()) {
            writer.startTAG("Verify")
                    .attr("failVerifySubmit", this.isFailVerifySubmit()).end();
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The Verify tag is written only when verify is on, so a button read without it has it off.
        if (reader.isAttr()) {
            // verify is cleared whenever the reader reports the attribute pass and is set again
            // only by a Verify child.
            this.setVerify(false);
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("Verify")) {
                this.setVerify(true);
                // A Verify element without the attribute means failVerifySubmit is false.
                this.setFailVerifySubmit(reader.getAttrAsBoolean("failVerifySubmit", false));
            }
        }
    }
}
