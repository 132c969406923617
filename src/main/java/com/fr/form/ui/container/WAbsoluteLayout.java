/*
 * A layout whose children each carry their own rectangle. BoundsWidget pairs a child with its
 * bounds and passes the child's type and editor flag through. It also adds x, y, width and height
 * to the child's config. Each pair is saved as an "InnerWidget" element followed by a "BoundsAttr"
 * element.
 */
package com.fr.form.ui.container;

import com.fr.form.ui.EBaseXMLUtils;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Rectangle;

/**
 * A layout where each child is placed at its own bounds.
 */
public class WAbsoluteLayout extends WLayout {

	public String getXType() {
		return "absolute";
	}

	/**
	 * A child and the rectangle it takes in the layout, in pixels.
	 */
	public static class BoundsWidget extends Widget {

		private Widget widget;
		/**
		 * Starts as an empty rectangle at 0,0, so a wrapper read without BoundsAttr still sends
		 * zeros.
		 */
		private Rectangle bounds = new Rectangle();

		public BoundsWidget() {
		}

		/**
		 * The rectangle is kept itself, not copied, so later changes to it move the child.
		 */
		public BoundsWidget(Widget widget, Rectangle bounds) {
			this.widget = widget;
			this.bounds = bounds;
		}

		public Widget getWidget() {
			return widget;
		}

		public Rectangle getBounds() {
			return bounds;
		}

		public String getXType() {
			return widget == null ? "" : widget.getXType();
		}

		public boolean isEditor() {
			return widget != null && widget.isEditor();
		}

		/**
		 * The child's config with its place: x, y, width and height.
		 */
		public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
			// Without a child, only the four position keys are sent. The keys are written onto the
			// child's own config and override any keys of the same name. Bounds (10, 20, 100, 30)
			// give x 10, y 20, width 100 and height 30.
			JSONObject jo = widget == null ? new JSONObject() : widget.createJSONConfig(repository, cal);
			jo.put("x", bounds.x);
			jo.put("y", bounds.y);
			jo.put("width", bounds.width);
			jo.put("height", bounds.height);
			return jo;
		}

		public void readXML(XMLableReader reader) {
			if (reader.isChildNode()) {
				String tagName = reader.getTagName();
				if ("InnerWidget".equals(tagName)) {
					widget = EBaseXMLUtils.readWidget(reader);
				} else if ("BoundsAttr".equals(tagName)) {
					// Each missing attribute reads as 0.
					bounds = new Rectangle(reader.getAttrAsInt("x", 0), reader.getAttrAsInt("y", 0),
							reader.getAttrAsInt("width", 0), reader.getAttrAsInt("height", 0));
				}
			}
		}

		public void writeXML(XMLPrintWriter writer) {
			GeneralXMLTools.writeXMLable(writer, widget, "InnerWidget");
			writer.startTAG("BoundsAttr").attr("x", bounds.x).attr("y", bounds.y)
					.attr("width", bounds.width).attr("height", bounds.height).end();
		}

		/**
		 * Only the child and the bounds are compared; the wrapper's inherited widget properties
		 * are not.
		 */
		public boolean equals(Object obj) {
			return obj instanceof BoundsWidget
					&& ComparatorUtils.equals(widget, ((BoundsWidget) obj).widget)
					&& ComparatorUtils.equals(bounds, ((BoundsWidget) obj).bounds);
		}

		public Object clone() throws CloneNotSupportedException {
			BoundsWidget cloned = (BoundsWidget) super.clone();
			if (widget != null) {
				cloned.widget = (Widget) widget.clone();
			}
			// The rectangle is copied and the child cloned, so moving or editing the clone leaves
			// the original unchanged.
			cloned.bounds = new Rectangle(bounds);
			return cloned;
		}
	}
}
