/*
 * Serves pixel widths and heights for one clipped page, taking the page's ready-made pixel lists
 * instead of converting units at a resolution as the other cases do. Whole-page width and height
 * are left at the base class's 0.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.page.ClippedECPage;

public class WebPageReportCase extends AbstractWebReportCase {
    private DynamicNumberList colPixList;

    private DynamicNumberList rowPixList;

    public WebPageReportCase(ClippedECPage page) {
        super(page);
        colPixList = page.getColumnWidthDynamicPixList();
        rowPixList = page.getRowHeightDynamicPixList();
    }

    /**
     * @return 第i列的像素宽度
     */
    public int getColumnPixWidth(int i) {
        return colPixList.get(i);
    }

    /**
     * @return 第j行的像素高度
     */
    public int getRowPixHeight(int j) {
        return rowPixList.get(j);
    }

}
