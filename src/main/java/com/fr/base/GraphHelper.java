/*
 * Draws with Java2D for the cells: it turns a line style into a width and a Stroke and draws
 * shapes with it, measures and draws text (plain, spread over a width, or rotated about a centre),
 * and lays an image out in a width by height area. All members are static. The shared state is a
 * 1x1 image used only for measuring, guarded by its own lock, and an empty component that
 * MediaTracker takes as its observer. Images are waited on through waitForImage before their size
 * is read, since an Image that is still loading reports -1.
 */
package com.fr.base;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

/**
 * Java2D drawing helpers: strokes for the line styles, text (rotated, distributed), images laid
 * out in an area, and buffered images.
 *
 * Line styles are Excel's border codes, as Style describes them.
 */
public class GraphHelper {
	/**
	 * MediaTracker needs a Component; this empty one is never shown and serves only as that
	 * argument.
	 */
	private static final Component IMAGE_OBSERVER = new Component() {
	};
	private static final BufferedImage MEASURE_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	private GraphHelper() {
	}

	// ------------------------------------------------------------ lines

	/**
	 * @param lineStyle 线型
	 * @return 线型的粗细(像素)
	 */
	public static int getLineStyleSize(int lineStyle) {
		// Style 0 has no width, and draw paints nothing for it; any code not listed, negative ones
		// included, counts as 1 pixel.
		switch (lineStyle) {
			case 0:
				return 0;
			case 2:
			case 8:
			case 10:
			case 12:
			case 13:
				return 2;
			case 5:
			case 6:
				return 3;
			default:
				return 1;
		}
	}

	/**
	 * @param lineStyle 线型
	 * @return 画这种线的笔
	 */
	public static Stroke getStroke(int lineStyle) {
		// Clamped to at least 1 so a width of 0 never reaches the dash arrays; style 0 itself gets
		// a zero-width stroke below.
		float width = Math.max(1, getLineStyleSize(lineStyle));
		switch (lineStyle) {
			case 0:
				return new BasicStroke(0f);
			case 3:
			case 8:
				// Dash lengths grow with the width: width 1 gives 4 on and 2 off, while style 8,
				// which is 2 wide, gives 8 on and 4 off.
				return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4f * width, 2f * width}, 0f);
			case 4:
			case 7:
				return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{width, width}, 0f);
			case 9:
			case 10:
			case 13:
				return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4f * width, 2f * width, width, 2f * width}, 0f);
			case 11:
			case 12:
				return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4f * width, 2f * width, width, 2f * width, width, 2f * width}, 0f);
			default:
				return new BasicStroke(width);
		}
	}

	/**
	 * 用线型画形状; 直线的双线画成相距两像素的两条细线
	 */
	public static void draw(Graphics g, Shape shape, int lineStyle) {
		if (lineStyle == 0 || shape == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Stroke oldStroke = g2d.getStroke();
		// Only a Line2D gets the two thin lines; a style-6 rectangle or other shape falls to the
		// else branch and is drawn with a solid 3-pixel stroke.
		if (lineStyle == 6 && shape instanceof Line2D) {
			// 双线: 沿线的两侧各一条细线, 中间空一像素
			Line2D line = (Line2D) shape;
			double dx = line.getX2() - line.getX1();
			double dy = line.getY2() - line.getY1();
			double length = Math.sqrt(dx * dx + dy * dy);
			// (ox, oy) is the unit normal to the line: a line from (0,5) to (10,5) gives (0,1), so
			// its two lines go at y=4 and y=6. A zero-length line gives (0,0), and both lines fall
			// on the point.
			double ox = length == 0 ? 0 : -dy / length;
			double oy = length == 0 ? 0 : dx / length;
			g2d.setStroke(new BasicStroke(1f));
			g2d.draw(new Line2D.Double(line.getX1() - ox, line.getY1() - oy, line.getX2() - ox, line.getY2() - oy));
			g2d.draw(new Line2D.Double(line.getX1() + ox, line.getY1() + oy, line.getX2() + ox, line.getY2() + oy));
		} else {
			g2d.setStroke(getStroke(lineStyle));
			g2d.draw(shape);
		}
		// Restored on both branches, so the caller's later drawing keeps its own stroke.
		g2d.setStroke(oldStroke);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		drawLine(g, x1, y1, x2, y2, 1);
	}

	public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
		draw(g, new Line2D.Double(x1, y1, x2, y2), lineStyle);
	}

	public static void fill(Graphics2D g2d, Shape shape) {
		if (shape != null) {
			g2d.fill(shape);
		}
	}

	// ------------------------------------------------------------ text

	public static FontMetrics getFontMetrics(Font font) {
		// The lock keeps threads from using the shared image at the same time; the Graphics is
		// disposed even if getFontMetrics throws.
		synchronized (MEASURE_IMAGE) {
			Graphics2D g = MEASURE_IMAGE.createGraphics();
			try {
				return g.getFontMetrics(font);
			} finally {
				g.dispose();
			}
		}
	}

	public static double stringWidth(String str, Font font, FontRenderContext frc) {
		if (str == null || str.length() == 0) {
			return 0;
		}
		return font.getStringBounds(str, frc).getWidth();
	}

	/**
	 * @param rotation 旋转角度(度), 正为顺时针
	 * @return 文本旋转后的外接矩形的大小
	 */
	public static Dimension2D stringDimensionWithRotation(String str, Font font, int rotation, FontRenderContext frc) {
		Rectangle2D bounds = font.getStringBounds(str == null ? "" : str, frc);
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		double radian = Math.toRadians(rotation);
		// Absolute sin and cos keep the box positive at any angle: 100x20 text turned 90 degrees
		// gives 20x100, and turned 30 degrees gives about 96.6x67.3.
		double sin = Math.abs(Math.sin(radian));
		double cos = Math.abs(Math.cos(radian));
		return new DoubleDimension2D(w * cos + h * sin, w * sin + h * cos);
	}

	public static void drawString(Graphics2D g2d, String str, int x, int y) {
		if (str != null) {
			g2d.drawString(str, x, y);
		}
	}

	public static void drawString(Graphics2D g2d, String str, double x, double y) {
		if (str != null) {
			g2d.drawString(str, (float) x, (float) y);
		}
	}

	/**
	 * 分散对齐: 文本比宽度短时, 把多出的空隙平均分到字符之间, 使文本铺满width.
	 */
	public static void drawString2(Graphics2D g2d, String str, int x, int y, int width) {
		if (str == null || str.length() == 0) {
			return;
		}
		FontMetrics fm = g2d.getFontMetrics();
		int textWidth = fm.stringWidth(str);
		int count = str.length();
		// One character, or text already as wide as the space from x to width (the code takes
		// width - x), is drawn unchanged.
		if (count == 1 || textWidth >= width - x) {
			g2d.drawString(str, x, y);
			return;
		}
		// The spare space is split over the count - 1 gaps: x=10, width=110 and "ABC" at 20 pixels
		// a letter give textWidth 60 and gap (110-10-60)/2 = 20, so the letters start at 10, 50
		// and 90.
		double gap = (double) (width - x - textWidth) / (count - 1);
		double cx = x;
		for (int i = 0; i < count; i++) {
			String ch = String.valueOf(str.charAt(i));
			g2d.drawString(ch, (float) cx, y);
			cx += fm.stringWidth(ch) + gap;
		}
	}

	/**
	 * 以(x, y)为中心画旋转后的文本
	 *
	 * @param rotation 旋转角度(度), 正为顺时针
	 */
	public static void drawRotatedString(Graphics2D g2d, String str, double x, double y, int rotation) {
		if (str == null || str.length() == 0) {
			return;
		}
		FontRenderContext frc = g2d.getFontRenderContext();
		Rectangle2D bounds = g2d.getFont().getStringBounds(str, frc);
		float ascent = g2d.getFont().getLineMetrics(str, frc).getAscent();
		AffineTransform old = g2d.getTransform();
		g2d.translate(x, y);
		g2d.rotate(Math.toRadians(rotation));
		// After the origin moves to (x, y) and turns, starting at -width/2 with the baseline at
		// -height/2 + ascent puts the middle of the text's bounds on that origin.
		g2d.drawString(str, (float) (-bounds.getWidth() / 2), (float) (-bounds.getHeight() / 2 + ascent));
		g2d.setTransform(old);
	}

	// ------------------------------------------------------------ images

	public static BufferedImage createBufferedImage(int width, int height) {
		return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public static BufferedImage createBufferedImage(int width, int height, int imageType) {
		// BufferedImage rejects a width or height below 1, so 0, or the -1 of an image whose size
		// is still unknown, becomes 1.
		return new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
	}

	/**
	 * @return 把图片画进一张新的ARGB BufferedImage
	 */
	public static BufferedImage createBufferedImageFromImage(Image image) {
		waitForImage(image);
		BufferedImage bi = createBufferedImage(image.getWidth(null), image.getHeight(null));
		Graphics2D g = bi.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * 等待图片装载完成
	 */
	public static void waitForImage(Image image) {
		// A BufferedImage is already in memory, so only images that may still be loading are
		// tracked.
		if (image == null || image instanceof BufferedImage) {
			return;
		}
		MediaTracker tracker = new MediaTracker(IMAGE_OBSERVER);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers can see it; the image may then still be
			// incomplete.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 在(0, 0, width, height)中按布局画图片
	 *
	 * @param layout              Style.IMAGE_CENTER, IMAGE_TILED, IMAGE_EXTEND, IMAGE_DEFAULT或IMAGE_ADJUST
	 * @param horizontalAlignment 水平对齐(2左, 4右, 其余居中)
	 * @param verticalAlignment   垂直对齐(0居中, 1上, 3下)
	 * @param specifiedWidth      图片的宽度, -1为图片自身的宽度
	 * @param specifiedHeight     图片的高度, -1为图片自身的高度
	 */
	public static void paintImage(Graphics2D g2d, int width, int height, Image image, int layout,
								  int horizontalAlignment, int verticalAlignment, int specifiedWidth, int specifiedHeight) {
		if (image == null) {
			return;
		}
		waitForImage(image);
		int imageWidth = specifiedWidth < 0 ? image.getWidth(null) : specifiedWidth;
		int imageHeight = specifiedHeight < 0 ? image.getHeight(null) : specifiedHeight;
		// A size of 0, or -1 from an image that never loaded, would stop the tiling loop from
		// advancing and make the scale divide by zero, so nothing is drawn.
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		switch (layout) {
			case Style.IMAGE_TILED:
				// Tiles start at every multiple of the image size below width and height, so the
				// last row and column may reach past the area.
				for (int x = 0; x < width; x += imageWidth) {
					for (int y = 0; y < height; y += imageHeight) {
						g2d.drawImage(image, x, y, imageWidth, imageHeight, null);
					}
				}
				break;
			case Style.IMAGE_EXTEND:
				g2d.drawImage(image, 0, 0, width, height, null);
				break;
			case Style.IMAGE_DEFAULT:
				// Drawn at its size from the top-left corner, with both alignments ignored.
				g2d.drawImage(image, 0, 0, imageWidth, imageHeight, null);
				break;
			case Style.IMAGE_ADJUST: {
				// The smaller ratio fits the whole image and keeps its shape: a 200x100 area and a
				// 50x50 image give scale min(4, 2) = 2, so a 100x100 image sits at x = (200-100)/2
				// = 50 when centred.
				double scale = Math.min((double) width / imageWidth, (double) height / imageHeight);
				int w = (int) (imageWidth * scale);
				int h = (int) (imageHeight * scale);
				g2d.drawImage(image, alignedX(width, w, horizontalAlignment), alignedY(height, h, verticalAlignment), w, h, null);
				break;
			}
			default:
				// Any other layout value draws the image at its size, placed by the two
				// alignments.
				g2d.drawImage(image, alignedX(width, imageWidth, horizontalAlignment),
						alignedY(height, imageHeight, verticalAlignment), imageWidth, imageHeight, null);
		}
	}

	private static int alignedX(int width, int imageWidth, int horizontalAlignment) {
		if (horizontalAlignment == SwingConstants.RIGHT) {
			return width - imageWidth;
		} else if (horizontalAlignment == SwingConstants.LEFT) {
			return 0;
		}
		// Integer division rounds down; when the image is wider than the area the result is
		// negative and the image overflows both sides.
		return (width - imageWidth) / 2;
	}

	private static int alignedY(int height, int imageHeight, int verticalAlignment) {
		if (verticalAlignment == SwingConstants.TOP) {
			return 0;
		} else if (verticalAlignment == SwingConstants.BOTTOM) {
			return height - imageHeight;
		}
		return (height - imageHeight) / 2;
	}
}
