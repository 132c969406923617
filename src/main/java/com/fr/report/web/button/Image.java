/*
 * Image export toolbar button with a fixed label; a click runs WebContentUtils' image export
 * script and always passes PNG as the format argument.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用Image导出
 */
public final class Image
    extends ToolBarButton {
    public Image() {
        super(
                "Image",
                IconManager.Image.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getImageExportAction(req, "PNG"));
    }
}
