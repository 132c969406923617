package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.web.ChartCmdOpConstants;
import com.fr.chart.web.EChartPaintUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.FloatElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import javax.swing.JEditorPane;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 绘制单元格内容与悬浮元素的工具方法.
 */
public class PaintUtils {

	private PaintUtils() {
	}

	/**
	 * 按行拆分文本, 行之间以换行符分隔
	 */
	public static StringTokenizer text2StringTokenizer(String text) {
		// Each \r or \n splits and runs of them collapse, so "\r\n" is one break but blank lines
		// vanish; null gives no tokens.
		return new StringTokenizer(text == null ? "" : text, "\r\n");
	}

	/**
	 * Paints a float element: its background, its content and its border, inside paintBound and
	 * limited to clipBound (relative to paintBound).
	 */
	public static void paintFloatElement(Graphics2D g2d, FloatElement fe, Rectangle paintBound, Rectangle clipBound, int resolution) {
		// A null style paints with the default. The border comes last so the content cannot cover
		// it.
		Style style = fe.getStyle() == null ? Style.DEFAULT_STYLE : fe.getStyle();
		Style.paintBackground(g2d, style, paintBound, clipBound);
		Style.paintContent(g2d, fe.getValue(), resolution, style, paintBound, clipBound);
		Style.paintBorder(g2d, style, paintBound, clipBound);
	}

	/**
	 * The part of a text cell that shows inside the clip: the wrapped lines of the text whose tops
	 * lie within the clip's rows, joined by new lines. Used when a cell is cut by a page break.
	 */
	public static Object clipBlockValue(Object value, Style style, Rectangle cellBounds, Rectangle clip, int resolution) {
		// Non-text values pass through unclipped.
		if (!(value instanceof String)) {
			return value;
		}
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}
		Font font = style.getFRFont().applyResolutionNP(resolution);
		FontMetrics fm = GraphHelper.getFontMetrics(font);
		// The wrap width leaves out left and right padding.
		double width = cellBounds.width - style.getPaddingLeft() - style.getPaddingRight();
		List lines = BaseUtils.getLineTextList((String) value, style, font, width);
		int lineHeight = fm.getHeight() + style.getLineSpacing();
		StringBuffer sb = new StringBuffer();
		// Line tops start at spacingBefore and step by font height plus line spacing: 2, 12 and 3
		// give tops 2, 17, 32, and a clip at y 15, height 20 keeps the last two. A line is kept by
		// its top alone, so it may spill past the clip.
		int top = style.getSpacingBefore();
		for (int i = 0, len = lines.size(); i < len; i++, top += lineHeight) {
			if (top >= clip.y && top < clip.y + clip.height) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(lines.get(i));
			}
		}
		// An empty string when no line top falls inside the clip.
		return sb.toString();
	}

	/**
	 * Renders HTML text into an image of the given bounds' size, on a white ground. x and y are
	 * the insets of the text inside the image.
	 */
	public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle bounds, int x, int y) {
		// At least 1 pixel each way, since BufferedImage rejects zero or negative sizes.
		int width = Math.max(1, bounds.width);
		int height = Math.max(1, bounds.height);
		// RGB has no alpha, hence the white fill first.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setOpaque(false);
		// The pane gets the image less an inset of x and y on each side, never under 1 pixel;
		// translate then places it at (x, y).
		pane.setSize(Math.max(1, width - 2 * x), Math.max(1, height - 2 * y));
		g2d.translate(x, y);
		pane.print(g2d);
		g2d.dispose();
		return image;
	}

	/**
	 * Paints the painter at the repository's resolution into an image of the given size and adds
	 * it to the tag as an image element. A chart painter is kept for op=chart under the id the tag
	 * carries, and its selected chart's image comes with the map of its points' hot areas.
	 */
	public static void paintTag(Painter painter, Repository repo, int width, int height, Style style, Tag tag) {
		// Clamped to 1 pixel like the other image helpers here.
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		if (painter instanceof ChartPainter) {
			JSONObject jo = EChartPaintUtils.createJSon4ChartPainter((ChartPainter) painter, repo, w, h);
			try {
				tag.attr(ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED, jo.getString(ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED));
				JSONArray items = jo.getJSONArray("items");
				// A selected index past the items adds no image, only the id attribute.
				if (jo.getInt("selectedIndex") < items.length()) {
					JSONObject item = items.getJSONObject(jo.getInt("selectedIndex"));
					Tag img = new Tag("img").attr("src", item.getString("url")).attr("width", String.valueOf(w)).attr("height", String.valueOf(h));
					if (item.has("usemap")) {
						// The map HTML goes in before the image that names it through usemap.
						tag.sub(item.getString("mapHtml"));
						img.attr("usemap", item.getString("usemap"));
					}
					tag.sub(img);
				}
			} catch (JSONException e) {
				// A JSON failure is logged; the tag keeps whatever was added before it.
				FRContext.getLogger().error(e.getMessage(), e);
			}
			return;
		}
		// ARGB, so whatever the painter leaves untouched stays transparent.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		painter.paint(g2d, w, h, repo.getResolution(), style);
		g2d.dispose();
		tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, new Dimension(w, h), repo));
	}

	/**
	 * A chart glyph drawn as an image of the given size, for a float chart in an export; any other
	 * glyph gives an empty image of that size.
	 */
	public static Image paint4FloatChart(Object glyph, int width, int height, int resolution) {
		// Both the chart image and the empty image are at least 1 pixel each way.
		if (glyph instanceof ChartGlyph) {
			return ((ChartGlyph) glyph).toImage(Math.max(1, width), Math.max(1, height), resolution);
		}
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}
}
