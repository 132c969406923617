/*
 * Picks a region out of an image by color. makesureImage keeps the image, turning it into a
 * BufferedImage if needed. Each makesureClickPoint call then flood-fills from the clicked pixel
 * and stores the region as a path that getSelectedPath returns. The fill scans horizontal runs of
 * pixels with exactly the same ARGB value, joins pixels that touch up, down, left or right, and
 * merges the runs into one outline.
 */
package com.fr.chart.base;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * 在地图图片上按颜色选区: 点击点所在的同色连通区域作为形状返回.
 */
public class ColorSelect4Shape {

	private Image loadedImage;
	private BufferedImage image;
	private GeneralPath selectedPath = new GeneralPath();

	/**
	 * 载入用来选区的图片.
	 */
	public void makesureImage(Image img) {
		this.loadedImage = img;
		if (img == null) {
			this.image = null;
			return;
		}
		if (img instanceof BufferedImage) {
			this.image = (BufferedImage) img;
		} else {
			// Image sizes can be -1 while still unknown, so each is raised to at least 1 to keep
			// the BufferedImage constructor valid.
			int w = Math.max(1, img.getWidth(null));
			int h = Math.max(1, img.getHeight(null));
			this.image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			this.image.getGraphics().drawImage(img, 0, 0, null);
		}
	}

	public boolean hasLoadedImage(Image img) {
		// Compares by reference, so an equal but distinct Image object counts as not loaded.
		return img != null && img == loadedImage;
	}

	/**
	 * 以点击点的颜色为准, 求出与之四向相连的同色像素, 按行合成选中的形状. 点在图外时选区为空.
	 */
	public void makesureClickPoint(double x, double y) {
		// The path is replaced first, so with no image or an outside click the selection is empty
		// rather than left over from the previous click.
		selectedPath = new GeneralPath();
		if (image == null) {
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// The cast truncates toward zero, so x = -0.5 becomes 0 and still lands inside column 0.
		int px = (int) x;
		int py = (int) y;
		if (px < 0 || py < 0 || px >= w || py >= h) {
			return;
		}
		int color = image.getRGB(px, py);
		// Pixel (x, y) is kept at index y * w + x; with w = 5, pixel (2, 1) is index 7.
		boolean[] visited = new boolean[w * h];
		List stack = new ArrayList();
		stack.add(new int[]{px, py});
		GeneralPath rows = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		while (!stack.isEmpty()) {
			int[] p = (int[]) stack.remove(stack.size() - 1);
			int cy = p[1];
			int left = p[0];
			// A pixel can be pushed more than once from neighbouring runs, so points already
			// covered by a run are skipped here.
			if (visited[cy * w + left]) {
				continue;
			}
			while (left > 0 && !visited[cy * w + left - 1] && image.getRGB(left - 1, cy) == color) {
				left--;
			}
			int right = p[0];
			while (right < w - 1 && !visited[cy * w + right + 1] && image.getRGB(right + 1, cy) == color) {
				right++;
			}
			// Example: a click at (2, 1) where row 1 pixels 1 to 3 match gives left 1 and right 3,
			// and so the rectangle (1, 1, 3, 1); matching pixels above and below that run are
			// pushed for later.
			for (int i = left; i <= right; i++) {
				visited[cy * w + i] = true;
				if (cy > 0 && !visited[(cy - 1) * w + i] && image.getRGB(i, cy - 1) == color) {
					stack.add(new int[]{i, cy - 1});
				}
				if (cy < h - 1 && !visited[(cy + 1) * w + i] && image.getRGB(i, cy + 1) == color) {
					stack.add(new int[]{i, cy + 1});
				}
			}
			rows.append(new Rectangle(left, cy, right - left + 1, 1), false);
		}
		// Area merges the stacked one-pixel-high rows into a single outline.
		selectedPath.append(new Area(rows), false);
	}

	public GeneralPath getSelectedPath() {
		return selectedPath;
	}
}
