/*
 * Draws every page of a page set into one image, stacked top to bottom, and encodes it with
 * ImageIO in the format named by suffix. The image is as wide as the widest page and as tall as
 * all pages together, and narrower pages get a white strip on the right. Workbook export first
 * builds and traverses a page set from the book's paper settings, then releases it after drawing.
 */
package com.fr.io.exporter;

import com.fr.base.GraphHelper;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.PagePainter;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.core.ReportUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageExporter extends AbstractAppExporter {

    private String suffix = "jpg";
    /**
     * Passed to every unit-to-pixel conversion, so it scales the image's width and height
     * together.
     */
    private int resolution = 96;

    /**
     * construct
     */
    public ImageExporter() {
    }

    /**
     * construct
     * @param suffix    报表导出格式
     */
    public ImageExporter(String suffix) {
        this();
        setSuffix(suffix);
    }

    /**
     * construct
     * @param suffix    报表导出格式
     * @param resolution    分辨率
     */
    public ImageExporter(String suffix, int resolution) {
        this();
        this.resolution = resolution;
        setSuffix(suffix);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * 将 WorkBook 导出为文件
     *
     * @param out      待生成的文件的OutputStream
     * @param workBook 用于生成的WorkBook
     * @throws Exception
     */
    @Override
    public void export(OutputStream out, ResultWorkBook workBook) throws Exception {

        List<PaperSetting> pageSettingList = ReportUtils.getPaperSettingListFromWorkBook(workBook);

        PageSet ps = workBook.generateReportPageSet(pageSettingList);
        ps = ps.traverse4Export();
        export(out, ps);
        ps.release();
    }

    @Override
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        int maxPageWidth = 0;
        // Heights are summed as floats and truncated once, so rounding does not pile up. Three
        // pages of 100.4 px give 301, where summing whole pixels would give 300.
        float maxPageHeight = 0;
        List rpList = new ArrayList();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage rp = pageSet.getPage(i);
            // A null page ends the scan, and the pages after it are left out of the image.
            if (rp == null) {
                break;
            }
            maxPageWidth = Math.max(maxPageWidth, rp.getPaperWidth().toPixI(resolution));
            maxPageHeight += rp.getPaperHeight().toPixF(resolution);
            rpList.add(rp);
        }

        // WBMP holds one bit a pixel: its writer takes only such an image.
        BufferedImage image = GraphHelper.createBufferedImage(maxPageWidth, (int) maxPageHeight, "wbmp".equalsIgnoreCase(suffix) ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();

        float heightStep = 0;
        for (int i = 0, len = rpList.size(); i < len; i++) {
            ReportPage rp = (ReportPage) rpList.get(i);
            // Each page is drawn at its offset, and the translation is undone afterwards so the
            // next offset starts from the origin.
            graphics.translate(0, (int) heightStep);
            PagePainter render = new PagePainter(rp, graphics, resolution, false);
            render.convert();

            int pageWidth = rp.getPaperWidth().toPixI(resolution);
            // Example: a 600 px page in an 800 px image gets a white fill starting at x 600, 200
            // px wide and as tall as the page.
            if (pageWidth < maxPageWidth) {
                int pageHeight = rp.getPaperHeight().toPixI(resolution);
                Color c = graphics.getColor();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(rp.getPaperWidth().toPixI(resolution), 0, maxPageWidth - pageWidth, pageHeight);
                graphics.setColor(c);
            }

            graphics.translate(0, (int) -heightStep);
            heightStep += rp.getPaperHeight().toPixF(resolution);
        }

        ImageIO.write(image, suffix == null ? "jpg" : suffix, out);
    }
}
