/*
 * Static helpers that send a set of printables to a printer through java.awt.print. printWorkBook
 * reads a template from the current environment, runs it with the given parameters and prints the
 * resulting page set; the print overloads fill in defaults and all end in the four-argument print.
 * That method picks a named or default print service, has getPageablePrintBook build a Book and
 * then starts the job. The Book gets one shared page format, built from request attributes by
 * getPaperAttribute and getPageFormat, when all pages agree in orientation, and a format per page
 * otherwise; three static Class fields lazily cache attribute categories loaded by classForName.
 */
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.base.PaperSize;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.PaperSettingGetter;
import com.fr.page.stable.PrintableSet;
import com.fr.report.core.ReportUtils;
import com.fr.stable.unit.INCH;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

public class PrintUtils {
    private PrintUtils() {
    }

    /**
     * Prints without a dialog and with an empty parameter map.
     */
    public static boolean printWorkBook(String diskFileName) {
        return printWorkBook(diskFileName, false);
    }

    public static boolean printWorkBook(String diskFileName, boolean isShowDialog) {
        return printWorkBook(diskFileName, new HashMap(), isShowDialog);
    }

    /**
     * Returns true once printing returns normally; any exception from reading, executing or
     * printing the workbook is logged and gives false.
     */
    public static boolean printWorkBook(String diskFileName, Map paramMap, boolean isShowDialog) {
        try {
            TemplateWorkBook workbook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), diskFileName);
            print(workbook.execute(paramMap).generateReportPageSet(
                    ReportUtils.getPaperSettingListFromWorkBook(workbook)).traverse4Export(), isShowDialog);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public static void print(PrintableSet printableSet, boolean interactive) throws PrinterException {
        print(printableSet, interactive, null);
    }

    public static void print(PrintableSet printableSet) throws PrinterException {
        print(printableSet, false, null);
    }

    public static void print(PrintableSet printableSet, boolean interactive, String printerDistrictName) throws PrinterException {
        print(printableSet, interactive, printerDistrictName, 0);
    }

    /**
     * @param skipPageLen
     *            跳过的页数，默认为0
     */
    public static void print(PrintableSet printableSet, boolean interactive, String printerDistrictName, int skipPageLen) throws PrinterException {

        // The name must equal a service name exactly among services that accept autosensed input
        // streams; a null name or no match falls back to the default service, and if that is also
        // null the job keeps the service it already has.
        PrintService ps = null;
        if (printerDistrictName != null) {
            PrintService psArray[] = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            for (int i = 0; i < psArray.length; i++) {
                if (printerDistrictName.equals(psArray[i].getName())) {
                    ps = psArray[i];
                    break;
                }
            }
        }
        if (ps == null) {
            ps = PrintServiceLookup.lookupDefaultPrintService();
        }
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        if (ps != null) {
            printerJob.setPrintService(ps);
        }
        // An empty set returns after the service is chosen but before any dialog, book or job
        // start.
        if (printableSet.size() == 0) {
            return;
        }
        getPageablePrintBook(printerJob, printableSet, ps, interactive, skipPageLen);
        printerJob.print();

    }

    /**
     * 各页纸张方向不一致时逐页设置页面格式，否则所有页统一使用第一页的打印属性。
     * 
     * @param printSkipLen
     *            跳过的页数
     */
    public static void getPageablePrintBook(PrinterJob pb, PrintableSet printableSet, PrintService ps, boolean interactive,
            int printSkipLen) {
        // Set true only when the pages differ in orientation, which selects the per-page format
        // branch below.
        boolean doSomeScaling = false;

        MediaPrintableArea mpa = (MediaPrintableArea) pb.getPrintService().getDefaultAttributeValue(
                mediaPrintableAreaClass == null ? mediaPrintableAreaClass = classForName("javax.print.attribute.standard.MediaPrintableArea") : mediaPrintableAreaClass);
        // Zero offsets, passed to every modifyPageFormat call in this method.
        INCH imageableX = new INCH(0.0F), imageableY = new INCH(0.0F);

        // 检查各页纸张方向是否一致
        PageFormat pg = pb.defaultPage();
        // Compares each page that supplies a paper setting with page 0 and stops at the first
        // mismatch; for portrait, portrait, landscape the flag is set at i = 2. If page 0 supplies
        // no paper setting, later pages are compared against the job's default page.
        for (int i = 0; i < printableSet.size(); i++) {
            Printable p = printableSet.getPrintable(i);
            if (p instanceof PaperSettingGetter) {
                PageFormat current = ((PaperSettingGetter) p).getPaperSetting().modifyPageFormat(pb.defaultPage(), imageableX, imageableY);
                if (i == 0) {
                    pg = current;
                } else if (pg.getOrientation() != current.getOrientation()) {
                    doSomeScaling = true;
                    break;
                }
            }
        }
        Book book = new Book();

        if (doSomeScaling) {
            // Per-page branch: the dialog gets no attributes, and a cancel returns before
            // setPageable, leaving the job's pageable untouched.
            if (interactive && !pb.printDialog()) {
                return;
            }
            // pgDef carries over from page to page, so a page without a paper setting reuses the
            // previous page's validated format.
            PageFormat pgDef = pb.defaultPage();
            int skipCount = 0;
            for (int i = 0; i < printableSet.size(); i++) {
                Printable p = printableSet.getPrintable(i);
                // A null printable ends the book, and later pages are not added.
                if (p == null) {
                    break;
                }

                // The first printSkipLen non-null pages are counted but not added; with a skip of
                // 2 and five pages, pages three to five go into the book.
                if (skipCount >= printSkipLen) {
                    if (p instanceof PaperSettingGetter) {
                        pgDef = ((PaperSettingGetter) p).getPaperSetting().modifyPageFormat(pgDef, imageableX, imageableY);
                    }
                    pgDef = pb.validatePage(pgDef);
                    book.append(p, pgDef);

                } else {
                    skipCount++;
                }
            }

        } else {
            // Uniform branch: the first page's paper setting gives both the page format and the
            // request attributes (media size, printable area, orientation) that prefill the
            // dialog.
            Printable p = printableSet.getPrintable(0);
            PrintRequestAttributeSet printAttr = null;
            pg = pb.defaultPage();
            printAttr = new HashPrintRequestAttributeSet();
            if (p instanceof PaperSettingGetter) {
                PaperSetting ps2 = ((PaperSettingGetter) p).getPaperSetting();
                pg = ps2.modifyPageFormat(pg, imageableX, imageableY);
                printAttr = getPaperAttribute(printAttr, ps2.getPaperSize(), ps2);
            }
            // Portrait and reverse landscape both request PORTRAIT.
            if (pg.getOrientation() == PageFormat.LANDSCAPE) {
                printAttr.add(OrientationRequested.LANDSCAPE);
            } else {
                printAttr.add(OrientationRequested.PORTRAIT);
            }
            // The dialog may change printAttr, and getPageFormat reads the attributes back
            // afterwards.
            if (interactive && !pb.printDialog(printAttr)) {
                return;
            }
            int skipCount = 0;

            PageFormat attrFormat = getPageFormat(printAttr, ps, pb);
            // Paper size and imageable area come from the first page, replacing those set by
            // getPageFormat; the orientation from the attributes is kept.
            attrFormat.setPaper(pg.getPaper());
            PageFormat pf = pb.validatePage(attrFormat);

            for (int i = 0; i < printableSet.size(); i++) {
                Printable p2 = printableSet.getPrintable(i);
                if (p2 == null) {
                    break;
                }

                if (skipCount >= printSkipLen) {
                    // Every page added shares this one validated PageFormat.
                    book.append(p2, pf);
                } else {
                    skipCount++;
                }
            }
        }
        // Reached only when no dialog was cancelled.
        pb.setPageable(book);
    }

    // 打印属性类别的缓存
    static Class mediaPrintableAreaClass;
    static Class mediaClass;
    static Class orientationRequestedClass;

    /**
     * Works in millimetres: left and top margins are raised to at least 1 mm, right and bottom are
     * left as given, and the imageable width and height are raised to at least 1. Example: 210 x
     * 297 paper with left 0, right 10, top 0 and bottom 0 gives left 1, top 1, width 199 and
     * height 296. A media size is added only when findMedia returns a match.
     */
    private static PrintRequestAttributeSet getPaperAttribute(PrintRequestAttributeSet printAttr, PaperSize cps, PaperSetting ps) {

        float paperWidth = cps.getWidth().toMMValue4Scale2();
        float paperHeight = cps.getHeight().toMMValue4Scale2();
        float leftMargin = ps.getMargin().getLeft().toMMValue4Scale2();
        leftMargin = leftMargin <= 1 ? 1 : leftMargin;
        float rightMargin = ps.getMargin().getRight().toMMValue4Scale2();
        float topMargin = ps.getMargin().getTop().toMMValue4Scale2();
        topMargin = topMargin <= 1 ? 1 : topMargin;
        float bottomMargin = ps.getMargin().getBottom().toMMValue4Scale2();

        float imageableWidth = paperWidth - leftMargin - rightMargin;
        imageableWidth = imageableWidth <= 1 ? 1 : imageableWidth;
        float imageableHeight = paperHeight - topMargin - bottomMargin;
        imageableHeight = imageableHeight <= 1 ? 1 : imageableHeight;
        if (MediaSize.findMedia(paperWidth, paperHeight, MediaPrintableArea.MM) != null) {
            printAttr.add(MediaSize.findMedia(paperWidth, paperHeight, MediaPrintableArea.MM));
        }
        MediaPrintableArea marginArea = new MediaPrintableArea(leftMargin, topMargin, imageableWidth, imageableHeight, MediaPrintableArea.MM);
        printAttr.add(marginArea);

        return printAttr;
    }

    /**
     * Starts from the job's default page and applies Media, MediaPrintableArea and
     * OrientationRequested from the attributes, each only if the service supports that value. A
     * null service or null attributes, or none of the three present, returns the default page
     * unchanged.
     */
    private static PageFormat getPageFormat(PrintRequestAttributeSet printAttrs, PrintService printService, PrinterJob pb) {

        PageFormat pageFormat = pb.defaultPage();
        if (printService == null) {
            return pageFormat;
        }
        if (printAttrs == null) {
            return pageFormat;
        }

        Class cl = mediaClass != null ? mediaClass : (mediaClass = PrintUtils
                .classForName("javax.print.attribute.standard.Media"));
        Media media = (Media) printAttrs.get(cl);
        cl = mediaPrintableAreaClass != null ? mediaPrintableAreaClass : (mediaPrintableAreaClass = PrintUtils
                .classForName("javax.print.attribute.standard.MediaPrintableArea"));
        MediaPrintableArea mpa = (MediaPrintableArea) printAttrs.get(cl);
        cl = orientationRequestedClass != null ? orientationRequestedClass : (orientationRequestedClass = PrintUtils
                .classForName("javax.print.attribute.standard.OrientationRequested"));
        OrientationRequested orientation = (OrientationRequested) printAttrs.get(cl);

        if (media == null && mpa == null && orientation == null) {
            return pageFormat;
        }

        Paper paper = pageFormat.getPaper();

        // With media but no printable area, the first printable area the service lists as
        // supported for these attributes is used instead.
        if (mpa == null && media != null) {
            cl = mediaPrintableAreaClass != null ? mediaPrintableAreaClass : (mediaPrintableAreaClass = PrintUtils
                    .classForName("javax.print.attribute.standard.MediaPrintableArea"));
            if (printService.isAttributeCategorySupported(cl)) {
                Object obj = printService.getSupportedAttributeValues(mediaPrintableAreaClass, null, printAttrs);
                if (obj instanceof MediaPrintableArea[] && ((MediaPrintableArea[]) obj).length > 0) {
                    mpa = ((MediaPrintableArea[]) obj)[0];
                }
            }
        }

        if (media != null && printService.isAttributeValueSupported(media, null, printAttrs) && media instanceof MediaSizeName) {
            MediaSize size = MediaSize.getMediaSizeForName((MediaSizeName) media);
            if (size != null) {
                // Inches times 72 gives points; A4 at about 8.27 x 11.69 inches becomes about 595
                // x 842 points.
                double paperW = size.getX(MediaSize.INCH) * 72.0;
                double paperH = size.getY(MediaSize.INCH) * 72.0;

                paper.setSize(paperW, paperH);
                if (mpa == null) {
                    // 没有MediaPrintableArea时，四边各留72点的边距
                    double bodyWidth = paperW - 72.0 * 2;
                    double bodyHeight = paperH - 72.0 * 2;
                    paper.setImageableArea(72.0, 72.0, bodyWidth, bodyHeight);
                }
            }
        }

        if (mpa != null && printService.isAttributeValueSupported(mpa, null, printAttrs)) {
            // The array holds x, y, width and height in inches, scaled to points here; it replaces
            // any imageable area set above.
            float[] printableArea = mpa.getPrintableArea(MediaPrintableArea.INCH);
            for (int i = 0; i < printableArea.length; i++) {
                printableArea[i] = printableArea[i] * 72.0f;
            }

            paper.setImageableArea(printableArea[0], printableArea[1], printableArea[2], printableArea[3]);
        }

        if (orientation != null && printService.isAttributeValueSupported(orientation, null, printAttrs)) {
            // Maps onto the PageFormat constants: REVERSE_LANDSCAPE to 2, LANDSCAPE to 0 and
            // anything else, such as PORTRAIT, to 1.
            int landscape;
            if (orientation.equals(OrientationRequested.REVERSE_LANDSCAPE)) {
                landscape = 2;
            } else if (orientation.equals(OrientationRequested.LANDSCAPE)) {
                landscape = 0;
            } else {
                landscape = 1;
            }
            pageFormat.setOrientation(landscape);
        }

        pageFormat.setPaper(paper);
        // validatePage lets the job fit the format to what the printer can handle.
        return pb.validatePage(pageFormat);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
     * cause, so the lazy field assignments that call this need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
