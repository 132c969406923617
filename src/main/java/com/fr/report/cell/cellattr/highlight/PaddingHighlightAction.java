/*
 * Style highlight that sets the left and right padding of the cell style. The base style action's
 * type is read and written before the Padding tag.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * highlight padding.
 *
 */
public class PaddingHighlightAction extends AbstractStyleHighlightAction {

	/**
	 * Both paddings default to 2, the same default readXML uses when an attribute is missing.
	 */
	private byte paddingLeft = 2;	
	private byte paddingRight = 2;

	public PaddingHighlightAction() {
		
	}

	/**
	 * 构造.
	 */
	public PaddingHighlightAction(byte paddingLeft, byte paddingRight, int type) {
		super(type);
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
	}

	public byte getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(byte paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public byte getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(byte paddingRight) {
		this.paddingRight = paddingRight;
	}

	protected Style modStyle(Style old_style) {
		// Returns old_style with both paddings replaced by this action's values.
		return old_style.derivePadding(paddingLeft, paddingRight);
	}

	public void readXML(XMLableReader reader){
		// The base part is read first. Padding values are applied only from a Padding child node.
		super.readXML(reader);
		if (reader.isChildNode() && "Padding".equals(reader.getTagName())) {
			this.setPaddingLeft(reader.getAttrAsByte("left", (byte)2));
			this.setPaddingRight(reader.getAttrAsByte("right", (byte)2));
		}
	}

	public void writeXML(XMLPrintWriter writer){
		super.writeXML(writer);
		// The Padding tag is always written after the base output, even when both values are the
		// default 2.
		writer.startTAG("Padding").attr("left", paddingLeft).attr("right", paddingRight).end();
	}

	public boolean equals(Object o) {
		return o instanceof PaddingHighlightAction && super.equals(o) &&
				this.paddingLeft == ((PaddingHighlightAction)o).paddingLeft && 
				this.paddingRight == ((PaddingHighlightAction)o).paddingRight;
	}
}
