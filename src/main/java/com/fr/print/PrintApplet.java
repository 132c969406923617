/*
 * Fetches a report's serialized pages from the URL given as an applet parameter, picks which pages
 * to print from the "index" parameter, and sends them to PrintUtils wrapped in a SinglePageSet.
 * init does all the work in order: it sets the look and feel and the global XML hooks, reads the
 * pages, opens a "printover" URL with printvalue=false before printing, prints, clears the shared
 * page cache and then opens the same URL with printvalue=true. The pages field is filled by init
 * and read by print, so print has no effect until init has assigned it.
 */
package com.fr.print;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.page.SinglePagePrintable;
import com.fr.page.SingleReportCache;
import com.fr.page.stable.PaperSetting;
import com.fr.xml.ReportXMLUtils;

import java.awt.print.PrinterException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PrintApplet extends JApplet {
    /**
     * Pages chosen for printing; stays null until init assigns it, and print skips the job while
     * it is null.
     */
    private SinglePagePrintable[] pages;

    // 页码范围超出总页数的错误提示
    private static String OUT_OF_RANGE = "页码范围超出总页数，请重新输入" ;

    /**
     * Static, so it is shared by every instance in the JVM; once true, each later init returns at
     * once. It becomes true only when the isIE9 parameter equals "9.0".
     */
    private static boolean initial = false;

    public void init() {
        if(initial){
            return;
        }
        initial = getParameter("isIE9").equals("9.0");

        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }

        // These global static hooks in BaseXMLUtils are set before the pages are read by
        // deXmlizable further down.
        BaseXMLUtils.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
        BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();

        try {
            // 是否弹出打印设置对话框
            boolean isShowDialog = new Boolean(getParameter("isShowDialog")).booleanValue();
            
            boolean isSingleSheet = new Boolean(getParameter("isSingleSheet")).booleanValue();

            // 分页打印参数设置
            String indexStr = getParameter("index");

            URL url = new URL(getParameter("url"));
            InputStream input = url.openStream();
            // These pages supply the total page count and each page's paper setting; the
            // printables actually sent are built anew below.
            SinglePagePrintable[] tempPages = SinglePagePrintable.deXmlizable(input);

            // One cache is shared by every printable built below and is cleared only after print
            // returns.
            SingleReportCache cache = new SingleReportCache();
            
            // Swaps the command in the print URL, so "...op=fr_applet&cmd=print..." becomes
            // "...op=fr_applet&cmd=printover&printvalue=false..."; the stream is opened but its
            // response is not read.
            URL readOverUrl = new URL(url.toString().replaceAll("op=fr_applet&cmd=print", 
                    "op=fr_applet&cmd=printover&printvalue=false"));
            readOverUrl.openStream();

            // 需要整个报表页循环判断给出的页码是否越界，如果越界给出提示，不越界再去循环打印
            // 分页打印是1 ,2 ,3,...
            if (indexStr != null && indexStr.indexOf("-") != -1) {
                // Example: "2-4" gives start 1 and end 3, so pages gets three entries. Only the
                // first two pieces are read, so "2-4-6" acts like "2-4". A range whose start or
                // end is past the last page shows OUT_OF_RANGE and returns without printing.
                String[] index = Pattern.compile("-").split(indexStr);
                int start = Integer.parseInt(index[0]) - 1;
                int end = Integer.parseInt(index[1]) - 1;
                if (start <= tempPages.length - 1 && end <= tempPages.length - 1) {
                    if (start >= 0 && end >= start) {
                        pages = new SinglePagePrintable[end - start + 1];
                        for (int i = 0; i < pages.length; i++) {
                            PaperSetting ps = tempPages[start + i].getPaperSetting();
                            pages[i] = new SinglePagePrintable(pages.length, url, ps, start, cache);

                        }
                    }
                    // 输入页码范围超出总页数，请重新输入
                } else {
                    JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                    return;
                }

            } else if (indexStr != null && isInteger(indexStr)) {
                // Example: "3" with five pages gives target 2, while "6" shows the message and
                // returns. isInteger rejects "0", signs and leading zeros, so target is never
                // negative here.
                int target = Integer.parseInt(indexStr) - 1;
                if (target > tempPages.length - 1) {
                    JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                    return;
                }
                pages = new SinglePagePrintable[1];
                for (int i = 0; i < pages.length; i++) {
                    PaperSetting ps = tempPages[target + i].getPaperSetting();
                    pages[i] = new SinglePagePrintable(pages.length, url, ps, target, cache);
                }
            } else {
                // With no usable index every page is printed: each entry of tempPages is replaced
                // in place by a new printable that carries the page count, the URL, its own paper
                // setting and the shared cache.
                pages = tempPages;
                for (int i = 0; i < pages.length; i++) {
                    PaperSetting ps = pages[i].getPaperSetting();
                    pages[i] = new SinglePagePrintable(pages.length, url, ps, cache);
                }
            }
            
            // In single-sheet mode only the first page keeps reading report settings; every later
            // page has it switched off.
            if(pages.length > 0 && isSingleSheet) {
                for (int i = 0; i < pages.length; i++) {
                    if(i != 0) {
                        pages[i].setReadreportsettings(false);
                    }
                }
            }

            // The cache is cleared and the printvalue=true URL opened only after print returns.
            print(isShowDialog);
            // 打印后清空cache中数据
            cache.clearReportPageCache();
            
            readOverUrl = new URL(url.toString().replaceAll("op=fr_applet&cmd=print", 
                    "op=fr_applet&cmd=printover&printvalue=true"));
            readOverUrl.openStream();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
        }
    }

    // 检查是否是整数
    public boolean isInteger(String param) {
        // Matches a positive decimal integer without sign or leading zero: "12" matches, while
        // "0", "012" and "-1" do not.
        Pattern pt = Pattern.compile("^[1-9]\\d*$");
        return pt.matcher(param).matches();
    }

    public void print(boolean isShowDialog) {
        if (pages != null) {
            try {
                PrintUtils.print(new SinglePageSet(pages), isShowDialog);
            } catch (PrinterException pe) {
                FRContext.getLogger().error(pe.getMessage(), pe);
                JOptionPane.showMessageDialog(null, pe.getMessage());
            } catch (SecurityException se) {
                // A SecurityException whose message is "checkPrintJobAccess" is taken as a user
                // cancel and only written to standard output; any other is rethrown, and when
                // called from init it reaches init's catch, which logs and shows it.
                if ("checkPrintJobAccess".equals(se.getMessage())) {
                    // User cancel
                    System.out.println("User cancel.");
                } else {
                    throw se;
                }
            }
        }
    }

}
