/*
 * Applet that loads an image from a fixed file path and runs a 3×3 convolution over it. The kernel
 * has 4 at the centre and −1 at the four side neighbours, so it sums to zero. paint then shows the
 * original image and the result side by side. Any failure during loading or filtering is logged
 * with one generic message and leaves the fields unset.
 */
package com.fr.chart.base;

import com.fr.general.FRLogger;
import com.fr.stable.image4j.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JApplet;

public class JuanTest extends JApplet{
    // 3*3 kernel
    float[] elements = { 0.f, -1.f, 0.f, -1.f, 4.f, -1.f, 0.f, -1.f, 0.f }; 

    Image img;
    int width, height;
    MediaTracker mt;
    BufferedImage bimg;
    BufferedImage newImg;
    
    public void init() {
        getContentPane().setLayout(new BorderLayout());
        try {
            img = ImageIO.read(new File("d:/1.png"));
            // Waits until the image is fully loaded so its width and height can be read.
            mt = new MediaTracker(this);
            mt.addImage(img, 0);
            mt.waitForAll();
    
            width = img.getWidth(this);
            height = img.getHeight(this);
            // Drawing into a TYPE_INT_RGB buffer gives ConvolveOp a source of the same type as its
            // destination.
            BufferedImage image = new BufferedImage(width, height, 
                    BufferedImage.TYPE_INT_RGB);
            image.createGraphics().drawImage(img, 0, 0 , this);
            bimg = new BufferedImage(width, height, 
                                     BufferedImage.TYPE_INT_RGB);
            Kernel kernel = new Kernel(3, 3, elements);
            // EDGE_NO_OP copies the one-pixel border unchanged, since the 3×3 kernel cannot be
            // centred there.
            ConvolveOp cop = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP,
                                            null);
            cop.filter(image, bimg);
            newImg = ImageUtil.change2Image(bimg);
        } catch (Exception e) {
            // On any exception, newImg stays null.
            FRLogger.getLogger().error("Error In Test");
        }
    }

    /**
     * Returns null until init has finished without error.
     */
    public Image getResultImage(){
    	return this.newImg;
    }
    
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.drawImage(img, 0, 0, width, height, this);
        // The filtered image is drawn one image width to the right of the original.
        g2.drawImage(newImg, width, 0, width, height, this);
    }
}
