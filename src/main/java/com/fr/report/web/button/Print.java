/*
 * Print menu button offering up to four print methods, each chosen by a flag; PDF, applet and
 * Flash are on by default and server print is off. createMenuItems turns the enabled flags into
 * submenu buttons. The flags are stored in XML as attributes of a PrintButtons element, and each
 * attribute is written only when its value differs from the default.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.Button;
import com.fr.form.ui.ToolBarMenuButton;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印方式
 */
public final class Print
    extends ToolBarMenuButton {
    public Print() {
        super(TemplateUtils.i18nTpl("Print"),
                IconManager.PRINT.getName());
    }

    private boolean pdfPrint = true;
    private boolean appletPrint = true;
    private boolean flashPrint = true;
    /**
     * Server print is the only method that is off by default, and readXML and writeXML both follow
     * this default.
     */
    private boolean serverPrint = false;

    public boolean isPDFPrint() {
        return pdfPrint;
    }

    public void setPDFPrint(boolean pdfPrint) {
        this.pdfPrint = pdfPrint;
    }

    public boolean isAppletPrint() {
        return appletPrint;
    }

    public void setAppletPrint(boolean appletPrint) {
        this.appletPrint = appletPrint;
    }

    public boolean isFlashPrint() {
        return flashPrint;
    }

    public void setFlashPrint(boolean flashPrint) {
        this.flashPrint = flashPrint;
    }

    public boolean isServerPrint() {
        return serverPrint;
    }

    public void setServerPrint(boolean serverPrint) {
        this.serverPrint = serverPrint;
    }

    /**
     * 按钮
     * @return 子按钮
     */
    public Button[] createMenuItems() {
        // Order is fixed as PDFPrint, AppletPrint, FlashPrint, ServerPrint, and each one is
        // skipped when its flag is false.
        List list = new ArrayList();

        if (pdfPrint) {
            list.add(new PDFPrint());
        }

        if (appletPrint) {
            list.add(new AppletPrint());
        }

        if (flashPrint) {
            list.add(new FlashPrint());
        }

        if (serverPrint) {
            list.add(new ServerPrint());
        }

        return (Button[]) list.toArray(new Button[list.size()]);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            if (reader.getTagName().equals("PrintButtons")) {
                // The attribute defaults equal the field defaults, so any attribute that writeXML
                // left out reads back as the same value.
                setPDFPrint(reader.getAttrAsBoolean("pdfPrint", true));
                setAppletPrint(reader.getAttrAsBoolean("appletPrint", true));
                setFlashPrint(reader.getAttrAsBoolean("flashPrint", true));
                setServerPrint(reader.getAttrAsBoolean("serverPrint", false));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // The PrintButtons element is always written, but each attribute only when it differs from
        // its default. With only serverPrint turned on the element holds just serverPrint="true",
        // and with all defaults it has no attributes.
        writer.startTAG("PrintButtons");
        if (pdfPrint != true) {
            writer.attr("pdfPrint", pdfPrint);
        }

        if (appletPrint != true) {
            writer.attr("appletPrint", appletPrint);
        }

        if (flashPrint != true) {
            writer.attr("flashPrint", flashPrint);
        }
        if (serverPrint != false) {
            writer.attr("serverPrint", serverPrint);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Print)) {
            return false;
        }

        Print print = (Print) obj;
        // Compares the four flags through their getters, in addition to Widget-level equality.
        return super.equals(obj) &&
                this.isAppletPrint() == print.isAppletPrint()
                && this.isFlashPrint() == print.isFlashPrint()
                && this.isPDFPrint() == print.isPDFPrint()
                && this.isServerPrint() == print.isServerPrint();
    }
}
