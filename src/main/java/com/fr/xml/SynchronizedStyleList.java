package com.fr.xml;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The styles of the template being read or written by this thread. Cells keep an index into a
 * StyleList element written once, after them: writing, each cell gets its style's index and the
 * list is written at the end; reading, each cell hands in its index and gets its style when the
 * list is read.
 */
public class SynchronizedStyleList {

	/**
	 * One list per thread, so templates read or written on different threads do not mix style
	 * indexes. A thread must finish one template before starting the next.
	 */
	private static final ThreadLocal LIST = new ThreadLocal() {
		protected Object initialValue() {
			return new SynchronizedStyleList();
		}
	};

	// the styles of the template being written, by index
	private List styleList = new ArrayList();
	// cells read and waiting for the StyleList, with the index of their style
	private List pendingCells = new ArrayList();
	private List pendingIndexes = new ArrayList();

	private SynchronizedStyleList() {
	}

	public static SynchronizedStyleList getSynchronizedStyleList() {
		return (SynchronizedStyleList) LIST.get();
	}

	/**
	 * The index of the style in the list, adding it when it is new.
	 */
	public int indexOfStyle(Style style) {
		// indexOf compares with Style.equals, so equal styles share one index. For example, two
		// cells with equal styles both get 0.
		int index = this.styleList.indexOf(style);
		if (index == -1) {
			this.styleList.add(style);
			index = this.styleList.size() - 1;
		}
		return index;
	}

	/**
	 * Writes the StyleList element and empties the list for the next template.
	 */
	public void xmlizeStyleList(XMLPrintWriter writer) {
		writer.startTAG("StyleList");
		for (int i = 0; i < this.styleList.size(); i++) {
			BaseXMLUtils.writeStyle(writer, (Style) this.styleList.get(i));
		}
		writer.end();
		// Cleared so the next template's indexes start again at 0.
		this.styleList.clear();
	}

	/**
	 * The cell gets the style of that index when the StyleList is read.
	 */
	public void put(int index, CellElement cell) {
		// The two lists run in parallel: the i-th cell goes with the i-th index.
		this.pendingCells.add(cell);
		this.pendingIndexes.add(new Integer(index));
	}

	/**
	 * Reads the Style children of the StyleList element the reader stands on and gives the
	 * cells read before it their styles; the next template starts anew.
	 */
	public void deXmlizeStyleList(XMLableReader reader) {
		final List readList = new ArrayList();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
					readList.add(BaseXMLUtils.readFullStyle(reader));
				}
			}
		});
		for (int i = 0; i < this.pendingCells.size(); i++) {
			int index = ((Integer) this.pendingIndexes.get(i)).intValue();
			// An index outside the StyleList that was read leaves that cell's style as it was.
			if (index >= 0 && index < readList.size()) {
				((CellElement) this.pendingCells.get(i)).setStyle((Style) readList.get(index));
			}
		}
		// Dropped so cells of the next template do not receive this list's styles.
		this.pendingCells.clear();
		this.pendingIndexes.clear();
	}
}
