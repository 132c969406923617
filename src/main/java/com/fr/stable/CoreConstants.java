package com.fr.stable;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * Shared values of text layout.
 */
public interface CoreConstants {

	/**
	 * The context that text is measured in when no graphics is at hand: no transform,
	 * anti-aliased, with fractional metrics.
	 */
	public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(new AffineTransform(), true, true);
}
