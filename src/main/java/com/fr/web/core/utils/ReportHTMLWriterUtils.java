/*
 * Turns report cell values and styles into HTML Tag output. A cell value is routed by its type:
 * painters are drawn directly or, for print, rasterized to an image; attachments become a
 * clickable download link; any other value is rendered to an image with its background. Style
 * helpers write content CSS, background and border separately, applying class names first and
 * inline CSS maps only when those maps are non-empty. For IE 8 in standards mode with a non-colour
 * background, one-pixel borders are widened to two before the border CSS is written.
 */
package com.fr.web.core.utils;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Map;

public class ReportHTMLWriterUtils {

	private ReportHTMLWriterUtils() {

	}

	/**
	 * Delegates with the fourth argument fixed to false.
	 */
	private static void writeBackground(Tag bodyTag, Background bg,
			Dimension size, Repository repo) {
		BaseHTMLWriterUtils.writeBackground(bodyTag, bg, size, false, repo);
	}

	/**
	 * The ${servletURL} placeholder is resolved by TemplateUtils.render; if rendering throws, the
	 * error is logged and the unrendered URL is used in the link.
	 */
	public static Tag createFileDownloadTag(Attachment att, String text) {
		String downLoadURL = new StringBuffer().append(
				"${servletURL}?op=fr_attach&cmd=ah_download&id=").append(
				att.getID()).toString();
		try {
			downLoadURL = TemplateUtils.render(downLoadURL);
		} catch (Exception exc) {
			FRContext.getLogger().error(exc.getMessage(), exc);
		}
		// A span styled like a link whose onclick opens the download URL in a new window.
		return new Tag("span").sub(text).css("text-decoration", "underline").css(
				"cursor", "pointer").css("color", "#0000FF").attr("onclick",
				new StringBuffer().append("window.open('").append(downLoadURL)
						.append("')").toString());
	}

	/**
	 * Same as value2PaintableTag but rasterizes painters to an image instead of painting them as
	 * tags.
	 */
	public static void value2PaintableTag4Print(Object value,
			StyleWithSize sizedStyle, Tag paintableTag, Repository repo) {
		value2PaintableTag(value, sizedStyle, paintableTag, repo, true);
	}

	public static void value2PaintableTag(Object value,
			StyleWithSize sizedStyle, Tag paintableTag, Repository repo) {
		value2PaintableTag(value, sizedStyle, paintableTag, repo, false);
	}

	/**
	 * sizedStyle may have its width changed here, so callers see the adjusted width afterwards.
	 */
	private static void value2PaintableTag(Object value,
			StyleWithSize sizedStyle, Tag paintableTag, Repository repo,
			boolean toPDF) {
		if (value instanceof Painter) {

			// narrow the painter by half the left and right border widths where the browser asks for it
			if (repo.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
				// Integer division: left border 1 and right border 2 reduce the width by (1 + 2 +
				// 1) / 2 = 2.
				sizedStyle.setWidth(sizedStyle.getWidth()
						- (BaseUtils.getBorderWidth(sizedStyle.getStyle().getBorderLeft()) + BaseUtils
								.getBorderWidth(sizedStyle.getStyle().getBorderRight()) + 1)
						/ 2);
			}
			// For print the painter becomes an image through CellUtils.value2Image; otherwise
			// PaintUtils.paintTag draws it into paintableTag.
			if (toPDF) {
				paintableTag.sub(BaseHTMLWriterUtils
						.createImageTag4RepoWithCheckVml(CellUtils.value2Image(
								value, repo.getResolution(),
								sizedStyle.getStyle(), sizedStyle.getWidth(),
								sizedStyle.getHeight()),
								sizedStyle.getDimension(), repo));
			} else {

				PaintUtils
						.paintTag((Painter) value, repo,
								sizedStyle.getWidth(), sizedStyle.getHeight(),
								sizedStyle.getStyle(), paintableTag);
			}
		} else if (value instanceof Attachment) {
			// The attachment is centred and shown as a download link labelled with its file name.
			paintableTag.css("text-align", "center");
			paintableTag.sub(createFileDownloadTag((Attachment) value,
					((Attachment) value).getFilename()));
		} else {
			// Every value that is neither a Painter nor an Attachment is rendered as an image that
			// includes the style's background.
			paintableTag
					.sub(
							BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(CellUtils
									.value2ImageWithBackground(value, repo
											.getResolution(), sizedStyle
											.getStyle(), sizedStyle.getWidth(),
											sizedStyle.getHeight()),
									sizedStyle.getDimension(), repo));
		}
	}

	public static void writeTagBackground(Tag tag, Image image,
			Repository repository) {

		// The image is stored in the repository and the returned reference is used as the CSS url,
		// drawn once without repeating.
		String imageFile = repository.checkoutObject(image, "image");
		tag.css("background", new StringBuffer().append("url(")
				.append(imageFile).append(") no-repeat").toString());
	}

	/**
	 * Passes null as the paint content when choosing the content CSS class.
	 */
	public static void contentStyle2CssExceptBorderAndBackground(Style style,
			Tag tag) {
		contentStyle2Css(style, tag, null);
	}

	private static void contentStyle2Css(Style style, Tag tag,
			Object paintOrConverter) {
		// The class comes from the style for the given paint content; the inline map is added only
		// when it has entries.
		tag.cls(style.getContentClsCss(paintOrConverter));
		Map css = style.getContentStyleCssMap();
		if (!css.isEmpty()) {
			tag.css(css);
		}
	}

	public static void style2CssOnlyWithBorder(Style style, Tag tag) {
		tag.cls(style.getBorderClsCss());
		Map borderMap = style.getBorderStyleCssMap();
		if (borderMap.size() > 0) {
			tag.css(borderMap);
		}
	}

	/**
	 * Background and content CSS are written first, then the border. When shouldModifyBorder
	 * holds, each side of width 1 becomes 2 and other widths stay as they are: top 1, bottom 0,
	 * left 3, right 1 gives 2, 0, 3, 2. The derived style is used only for the border CSS.
	 */
	public static void style2Css4Background(StyleWithSize sizedStyle, Tag tag,
			CellGUIAttr guiAttr, Repository repo, Object paintContent) {
		style2Css4BackgroundWithoutBorder(sizedStyle, tag, guiAttr, repo,
				paintContent);
		Style style = sizedStyle.getStyle();
		if (shouldModifyBorder(repo, style)) {
			style = style.deriveBorder((style.getBorderTop() == 1) ? 2
					: style.getBorderTop(),
					style.getBorderTopColor(),
					(style.getBorderBottom() == 1) ? 2
							: style.getBorderBottom(),
					style.getBorderBottomColor(),
					(style.getBorderLeft() == 1) ? 2
							: style.getBorderLeft(),
					style.getBorderLeftColor(),
					(style.getBorderRight() == 1) ? 2
							: style.getBorderRight(), style.getBorderRightColor());
		}
		style2CssOnlyWithBorder(style, tag);
	}

	/**
	 * True only for IE reporting version exactly "8.0", not in quirks mode, whose browser object
	 * is a Browser, and whose style has a background that is not a plain ColorBackground.
	 */
	private static boolean shouldModifyBorder(Repository repo, Style style) {
		return				
			repo.getBrowser().isIE() 
			&&
			!repo.getBrowser().isQuirksModel()
			&& repo.getBrowser() instanceof Browser
			&& ComparatorUtils.equals("8.0", repo.getBrowser()
					.getVersion())
			&& style.getBackground() != null
			&& !(style.getBackground() instanceof ColorBackground);
	}

	private static void style2Css4BackgroundWithoutBorder(
			StyleWithSize sizedStyle, Tag tag, CellGUIAttr guiAttr,
			Repository repo, Object paintOrConverter) {

		contentStyle2Css(sizedStyle.getStyle(), tag, paintOrConverter);
		// The background is written when there is no GUI attribute or when that attribute enables
		// the preview background.
		if (guiAttr == null || guiAttr.isPreviewBackground()) {
			writeBackground(tag, sizedStyle.getStyle().getBackground(),
					sizedStyle.getDimension(), repo);
		}
	}
}
