/*
 * Renders an HTML string into a JPEG file. toImages picks the image size, either the screen size
 * or 853x480 when headless, and calls html2jpeg. html2jpeg lays the HTML out in a JTextPane,
 * paints it through PrintView into a BufferedImage and passes it to toJpeg. toJpeg encodes at full
 * quality and writes 1.jpg under the current environment path, so every call overwrites the same
 * file and the returned list holds that one path. main runs this pipeline on a local HTML file.
 */
package com.fr.fs.web.htmltojpg;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicEditorPaneUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Description: 解析html图片工具
 */
public class GraphUtils {

    private static final Log log = LogFactory.getLog(GraphUtils.class);

    public static int DEFAULT_IMAGE_WIDTH = 853;
    public static int DEFAULT_IMAGE_HEIGHT = 480;

    /**
     * 将图片编码为jpg并保存到固定的本地路径
     *
     * @param image 图片
     * @return String 保存的文件路径
     */
    public static String toJpeg(BufferedImage image, String kid, String ds) {
        // The file name is fixed, so repeated or concurrent calls all write to the same file.
        String filePath = new File(com.fr.base.FRContext.getCurrentEnv().getPath(), "1.jpg").getPath();
        System.out.println(filePath);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();           //转jpeg
            ImageWriter encoder = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = encoder.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality 1.0 is the highest JPEG quality, with the least compression.
            param.setCompressionQuality(1.0f);
            ImageOutputStream ios = ImageIO.createImageOutputStream(output);
            encoder.setOutput(ios);
            encoder.write(null, new IIOImage(image, null, null), param);
            // Closing the image stream flushes the encoded data into output, so it must come
            // before toByteArray.
            ios.close();
            byte[] bytes = output.toByteArray();

            //存到本地
            output.close();
            File file = new File(filePath);
            FileOutputStream opt = new FileOutputStream(file);
            BufferedOutputStream outs = new BufferedOutputStream(opt);
            outs.write(bytes);
            outs.close();
            System.out.println("保存完毕!....");
        } catch (Exception ex) {
            // Failures are only logged, and the path is returned either way, even when no file was
            // written.
            log.error("保存失败:" + ex.getMessage());
        }
        return filePath;
    }

    /**
     * 解析html文件
     *
     * @param bg              图片背景颜色
     * @param html            html内容
     * @param imageWidth      图片宽度
     * @param imageHeight     图片高度
     * @param border          图片边框
     * @return ArrayList<String>: 生成图片的路径
     * @throws Exception 出现异常
     */

    private static ArrayList<String> html2jpeg(Color bg, String html, int imageWidth, int imageHeight, EmptyBorder border,
                                               String kid, String ds) throws Exception {
        ArrayList<String> resultImageUrls = new ArrayList<String>();
        try {
            JTextPane pane = new JTextPane();
            // The pane takes the sizes as passed; the defaults below replace non-positive values
            // only for the image buffer.
            pane.setSize(imageWidth, imageHeight);
            if (border == null) {
                // A null border becomes 50 pixels of left and right padding; toImages passes a
                // zero border, so its images get no padding.
                border = new EmptyBorder(0, 50, 0, 50);
            }//通过设置内边距,来控制图片的宽度
            if (bg != null) {
                pane.setBackground(bg);
            }
            if (imageWidth <= 0) {
                imageWidth = DEFAULT_IMAGE_WIDTH;
            }
            if (imageHeight <= 0) {
                imageHeight = DEFAULT_IMAGE_HEIGHT;
            }
            pane.setBorder(border);
            pane.setContentType("text/html");
            pane.setText(html);

            BasicEditorPaneUI ui = (BasicEditorPaneUI) pane.getUI();
            // Asking the UI for the preferred size makes the HTML view compute its layout before
            // painting.
            ui.getPreferredSize(pane);

            Thread.sleep(1000);
            PrintView pv = new PrintView(pane);
            // TYPE_INT_RGB has no alpha channel, which matches JPEG, since JPEG stores none.
            BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            pv.paintPage(g);
            g.dispose();


            String filePathDec = GraphUtils.toJpeg(image, kid, ds);
            resultImageUrls.add(filePathDec);
        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the original.
            throw e;
        }
        return resultImageUrls;
    }

    /**
     * 通过html获取图片
     * @param content html内容
     * @return 生成图片的路径
     */
    public static ArrayList<String> toImages(String content, String kid, String ds) throws Exception {
        //返回屏幕尺寸
        Dimension dim = java.awt.GraphicsEnvironment.isHeadless() ? new Dimension(DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT) : Toolkit.getDefaultToolkit().getScreenSize();
        // The headless check avoids Toolkit.getScreenSize, which throws HeadlessException when
        // there is no display; a 1920x1080 screen gives a 1920x1080 image.
        return GraphUtils.html2jpeg(null, content, (int) dim.getWidth(), (int) dim.getHeight(),
                new EmptyBorder(0, 0, 0, 0),kid,ds);
    }

    public static void main(String st[]) {
        try {
            StringBuffer buf = new StringBuffer();
            BufferedReader fr = new BufferedReader(new FileReader("E:/2.html"));
            // Reads one character at a time for as long as the reader reports data ready.
            while (fr.ready()) {
                buf.append((char) fr.read());
            }
            fr.close();
            String htm = buf.toString();
            System.out.println(htm);
            GraphUtils.toImages(htm,"000000003126754","2009");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
