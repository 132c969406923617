/*
 * Paints a JTextPane's content onto a Graphics, filling the pane's size and placing the text
 * inside its insets.
 */
package com.fr.fs.web.htmltojpg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.text.View;

/**
 * 把文本面板的内容(按它的大小与内边距)画到一张图上
 */
public class PrintView {
	private JTextPane pane;

	public PrintView(JTextPane pane) {
		this.pane = pane;
	}

	/**
	 * 先用面板的背景色铺满, 再画面板的内容
	 */
	public void paintPage(Graphics g) {
		int width = pane.getWidth();
		int height = pane.getHeight();
		Color bg = pane.getBackground();
		// A null background falls back to white.
		g.setColor(bg == null ? Color.WHITE : bg);
		g.fillRect(0, 0, width, height);
		Insets insets = pane.getInsets();
		// The content area is the size minus the insets, clamped at zero: width 100 with left and
		// right insets of 5 gives width 90 starting at x 5.
		Rectangle area = new Rectangle(insets.left, insets.top, Math.max(width - insets.left - insets.right, 0),
				Math.max(height - insets.top - insets.bottom, 0));
		View root = pane.getUI().getRootView(pane);
		// The root view is laid out to the area size before painting, and the clip keeps drawing
		// inside the insets.
		root.setSize(area.width, area.height);
		g.setColor(pane.getForeground());
		g.setClip(area);
		root.paint(g, area);
	}
}
