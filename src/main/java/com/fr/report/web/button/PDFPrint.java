/*
 * Client-side PDF print toolbar button with one option, isPopup, which is passed to
 * WebContentUtils when the click script is built. The option is saved as an isPopup child element
 * only when it is true, and readXML restores it from that element.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * FR Report Server专用PDF打印
 */
public final class PDFPrint
    extends ToolBarButton {

    /**
     * 是否是弹出对话框式的打印
     */
    private boolean isPopup = false;


    /**
     * 只有一个无参的Public构造函数
     */
    public PDFPrint() {
        super(
                //"PDF打印(客户端)"
                TemplateUtils.i18nTpl("Utils-Print[Client]"),
                IconManager.PDFPRINT.getName()
        );
    }

    public boolean isPopup() {
        return isPopup;
    }

    public void setPopup(boolean popup) {
        isPopup = popup;
    }
    
    
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getPDFPrintAction(req, isPopup));
    }


    public void readXML(XMLableReader reader) {

        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // Any non-null text in an isPopup element turns the option on without the text being
            // parsed; when the element is missing, the option stays false.
            if (tagName.equals("isPopup")) {
                if (reader.getElementValue() != null) {
                    setPopup(true);
                }
            }
        }
    }


    public void writeXML(XMLPrintWriter writer) {

        super.writeXML(writer);

        // Leaving the element out when false keeps the saved form short, and readXML treats a
        // missing element as the default.
        if (isPopup) {
            writer.startTAG("isPopup").textNode(String.valueOf(isPopup)).end();
        }

    }

}
