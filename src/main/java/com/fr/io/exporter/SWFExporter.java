/*
 * Draws all pages of a workbook one below the other into a single SWF movie through FreeHEP's
 * SWFGraphics2D. export measures the widest page and the summed page heights, opens the movie at
 * that size and paints a white background. It then scales by 72/dpi and shifts by the default
 * printer's printable-area origin. drawPage draws the pages directly as vector graphics, or as one
 * raster image when isPrintAsImage is set. FRCoreContext.TMAP is set to true while the pages are
 * gathered and drawn, and set to null before the movie is ended.
 */
package com.fr.io.exporter;

import com.fr.base.FRCoreContext;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.PagePainter;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.report.core.ReportUtils;
import com.fr.stable.unit.INCH;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 导出为swf
 */
public class SWFExporter extends AbstractAppExporter {
    
    /**
     * Pixels per inch used when pages are rasterised; vector export uses 96.
     */
    private static final int DEFAULT_IMAGE_EXPORT_RESOLUTION = 144;
    
    private boolean isPrintAsImage;
    
    public SWFExporter(){
        this(false);
    }
    
    public SWFExporter(boolean isPrintAsImage) {
        this.isPrintAsImage = isPrintAsImage;
    }

    public void export(OutputStream ous, ResultWorkBook workbook) throws Exception {
        PageSet pageSet = workbook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(workbook)).traverse4Export();
        export(ous, pageSet);
        pageSet.release();
    }

    // 所有的页面依次纵向画到同一个SWF中
    public void export(OutputStream ous, PageSet pageSet) throws Exception {
	    // If either argument is null, the method returns without writing anything.
	    if (ous == null || pageSet == null) {
		    return;
	    }
    	
    	// 首先算出最大宽度和总高度
        int maxWidth = 0;
	    float maxHeight = 0;
	    int dpi = (this.isPrintAsImage ? DEFAULT_IMAGE_EXPORT_RESOLUTION : 96);
	    // Scale from dpi pixels to 72-per-inch units: 0.75 at 96 dpi and 0.5 at 144.
	    double rate = 72d / dpi;
	    List<ReportPage> reportPageList = new ArrayList<ReportPage>();
	    FRCoreContext.TMAP.set(true);
	    for (int i = 0; i < pageSet.size(); i++) {
		    ReportPage page = pageSet.getPage(i);
		    if (page == null) {
			    break;
		    }
		    // Width is the maximum over the pages and height is the float sum, so mixed paper
		    // sizes still fit. The loop stops at the first null page.
		    maxWidth = Math.max(maxWidth, page.getPaperWidth().toPixI(dpi));
		    maxHeight += page.getPaperHeight().toPixF(dpi);
		    reportPageList.add(page);
	    }
    	
        SWFGraphics2D swf = new SWFGraphics2D(ous, new Dimension(maxWidth, (int)maxHeight));
        swf.startExport();
	    // 加上白色底色
	    ColorBackground.getInstance(Color.WHITE).paint(swf, new Rectangle2D.Double(0, 0, maxWidth, maxHeight));
	    // 根据选择的分辨率缩放.
	    swf.scale(rate, rate);
	    
	    // 按默认打印机的可打印区域偏移
        PrintService printService = PrinterJob.getPrinterJob().getPrintService();
        if(printService != null){
            // The MediaPrintableArea class is resolved once and cached in the static field. getX
            // and getY with 25400, the value of MediaPrintableArea.INCH, return inches, which are
            // converted to 96 dpi pixels for the negative offset.
            MediaPrintableArea printableArea = (MediaPrintableArea) printService.getDefaultAttributeValue(mediaPrintableAreaClass == null ? 
            		(mediaPrintableAreaClass = loadClass("javax.print.attribute.standard.MediaPrintableArea")) : mediaPrintableAreaClass);
            if (printableArea != null) {
                swf.translate(
                        -new INCH(printableArea.getX(25400)).toPixI(96),
                        -new INCH(printableArea.getY(25400)).toPixI(96));
            }
        }
        
        if(isPrintAsImage){
            // The whole stacked layout is rendered into one RGB image of maxWidth by maxHeight
            // pixels, which is then placed into the movie as a single bitmap.
            BufferedImage image = GraphHelper.createBufferedImage(maxWidth, (int)maxHeight, BufferedImage.TYPE_INT_RGB);
            drawPage(image.createGraphics(), rate, dpi, reportPageList);
            swf.drawImage(image, 0, 0, maxWidth, (int)maxHeight, null);
        } else {
            drawPage(swf, rate, dpi, reportPageList);
        }
	    FRCoreContext.TMAP.set(null);
	    swf.endExport();
    }
    
    private void drawPage(Graphics2D g, double rate, int dpi, List<ReportPage> reportPageList){
        float transVertical = 0;
        for (int i = 0, size = reportPageList.size(); i < size; i++) {
    	    ReportPage page = reportPageList.get(i);
    	    // Offsets accumulate as floats and are cast per page, so rounding does not drift:
    	    // pages 100.6 px tall get offsets 0, 100 and 201. The translate back undoes this
    	    // page's shift before the next page is drawn.
    	    g.translate(0, (int)transVertical);
    	    PagePainter pPainter = new PagePainter(page, g, dpi, false);
    	    pPainter.convert();
    	    g.translate(0, (int)-transVertical);
    	    transVertical += page.getPaperHeight().toPixF(dpi);
        }
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
     * callers need not declare a checked exception.
     */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        } catch(ClassNotFoundException e){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    /**
     * Filled lazily by export on first use.
     */
    static Class mediaPrintableAreaClass;
}
