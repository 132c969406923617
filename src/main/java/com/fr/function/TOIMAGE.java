/*
 * Loads an image from a path given as text and can redraw it at a new width and height. run reads
 * the optional cache flag and size arguments. readImageFromPath tries the path as given and then
 * relative to the parent of the current environment's path. drawExtendImage, with getRealSize,
 * resolves each size as pixels or as a percentage of the loaded image before painting onto a new
 * ARGB buffer. An exception anywhere is logged and the result is ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Function;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

public class TOIMAGE extends AbstractFunction {

    public Object run(Object[] vls) {
        if (vls.length < 1) {
            return Primitive.ERROR_NAME;
        }
        
        Object path = vls[0];
        boolean isCache = true;
        if (vls.length > 1) {
        	// Boolean parsing of the text accepts only "true" in any case, so any other second
        	// argument, such as "yes" or "1", turns caching off.
        	isCache = new Boolean(vls[1].toString()).booleanValue();
        }
        
        if (path instanceof String) {
            try {
            	Image image = readImageFromPath(path, isCache);
            	// Resizing needs both the third and fourth arguments; with exactly three, the
            	// width is ignored and the loaded image, possibly null, is returned as is.
            	if (vls.length <= 3) {
            		return image;
            	}
            	return drawExtendImage(vls, image);
            } catch (Exception ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
        
        return Primitive.ERROR_NAME;
    }

	/**
	 * 从路径中读取图片.
	 * @param path 路径.
	 * @param isCache 是否缓存.
	 * @return 图片.
	 */
	private Image readImageFromPath(Object path, boolean isCache) {
		// Only one trailing slash or backslash is cut before trimming, so "d:/img/" becomes
		// "d:/img".
		if (((String) path).endsWith("/") || ((String) path).endsWith("\\")) {
			path = ((String) path).substring(0, ((String) path).length() - 1);
		}
		String imagePath = ((String) path).trim();
		Image image = isCache ? BaseUtils.readImageWithCache(imagePath) : BaseUtils.readImage(imagePath);
		if (image == null && FRContext.getCurrentEnv() != null) {
		    // The fallback lookup is relative to the parent of the current environment path.
		    if (StringUtils.isNotBlank((String) path)) {
                String parentPath = new File(FRContext.getCurrentEnv().getPath()).getParent();
                imagePath = parentPath + File.separator + path;
                image = isCache ? BaseUtils.readImageWithCache(imagePath) : BaseUtils.readImage(imagePath);
            }
		}
		return image;
	}

	private Object drawExtendImage(Object[] vls, Image image) {
		// A path that loaded nothing yields NULL when sizes were requested.
		if (image == null) {
			return Primitive.NULL;
		}
		//先看水平边长.
		int imageWidth = getRealSize(vls[2], image.getWidth(null));
		int imageHeight = getRealSize(vls[3], image.getHeight(null));
        // A size of 0 on either axis, such as "0%" or 0, skips redrawing and returns the original
        // image.
        if (imageHeight != 0 && imageWidth != 0) {
        	BufferedImage drawImage = GraphHelper.createBufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        	Graphics2D g2d = drawImage.createGraphics();
        	g2d.setPaint(Color.white);
        	GraphHelper.paintImage(g2d, imageWidth, imageHeight, image, 2, -1, 0, -1, -1);
        	return drawImage;
        }
        return image;
	}
	
	private int getRealSize(Object obj, int widthOrHeight) {
		String objString = obj.toString();
		int result = 0;
		// A percentage drops its last character and scales the original size, so "50%" of a
		// 300-pixel width gives (int)(300 * 0.5) = 150; other text must be a whole number, and
		// "12.5" throws, ending in ERROR_NAME from run.
		if (objString.indexOf("%") != -1) {
			result = (int) (widthOrHeight * (Double.parseDouble(objString.substring(0, objString.length() - 1)) / 100D));
		} else {
			result = Integer.parseInt(objString);
		}
		return result;
	}

    public Function.Type getType() {
        return OTHER;
    }

    public String getCN() {
        return "TOIMAGE(path):显示指定路径下的图片。此处默认开启了图片缓存功能以加速报表的生成.\n" +
        		"如不需要缓存，请在参数后面追加值FALSE，例如：TOIMAGE(\"D:/fr.png\",false).\n" +
        		"如需要指定图片大小,拉伸显示, 则需要添加参数,TOIMAGE(patch, true, width, height).\n" +
        		"示例:=toimage(\"d:/1.jpg\", true, \"50%\", 300), 第三个参数为指定宽度, 第四个参数为指定高度.\n" +
        		"如果参数为整数, 则直接写数字, 如果为百分比, 则需要加上引号, 如\"300%\"";
    }

	public String getEN() {
        return "TOIMAGE (path): display images under the specified path. Here enabled by default image " +
        		"cache to speed up report generation capabilities.\n" +
        		"If no cache, appending the value of the parameter FALSE, for example:TOIMAGE(\"D:/fr.png\",false).\n" +
        		"If you need to specify the image size, stretch, you need to add parameters: " +
        		"TOIMAGE(patch, true, width, height).\n" +
        		"eg, =toimage(\"d:/1.jpg\", true, \"50\", 300), The third parameter to specify the width, " +
        		"the fourth parameter is the height specified.\n" +
        		"If the parameter is an integer, write directly to digital, as a percentage, " +
        		"you need the quotation marks, such as \"300%\"";
    }
}
