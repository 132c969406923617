/*
 * Keeps, for one role, four lists of template paths or folders, one per kind of access: view,
 * write, design and form, at indexes 0 to 3 of frags. Entries go in through add, which skips nulls
 * and repeats. They come out by index, or, inside the package, as a whole list for Allow to match
 * against. readXML and writeXML turn each entry into a child tag named after its kind, and clone
 * gives the copy its own lists.
 */
package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个角色能查看(view), 填报(write), 设计(design)与表单访问(form)的模板
 */
public class Allocation implements XMLable {
	public static final String XML_TAG = "Allocation";
	/**
	 * The order must match the frags indexes, since TAGS[i] names the child tag for list i both
	 * when reading and when writing.
	 */
	private static final String[] TAGS = new String[]{"View", "Write", "Design", "Form"};

	private List[] frags = new List[]{new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()};

	private void add(int kind, FileFrag frag) {
		// Repeats are found with FileFrag.equals, which compares paths only, so a folder entry and
		// a file entry with the same path count as one and the first one kept wins.
		if (frag != null && !frags[kind].contains(frag)) {
			frags[kind].add(frag);
		}
	}

	public void addView(FileFrag frag) {
		add(0, frag);
	}

	public void addWrite(FileFrag frag) {
		add(1, frag);
	}

	public void addDesign(FileFrag frag) {
		add(2, frag);
	}

	public void addForm(FileFrag frag) {
		add(3, frag);
	}

	public int getViewCount() {
		return frags[0].size();
	}

	public FileFrag getView(int index) {
		return (FileFrag) frags[0].get(index);
	}

	public int getWriteCount() {
		return frags[1].size();
	}

	public FileFrag getWrite(int index) {
		return (FileFrag) frags[1].get(index);
	}

	public int getDesignCount() {
		return frags[2].size();
	}

	public FileFrag getDesign(int index) {
		return (FileFrag) frags[2].get(index);
	}

	public int getFormCount() {
		return frags[3].size();
	}

	public FileFrag getForm(int index) {
		return (FileFrag) frags[3].get(index);
	}

	/**
	 * 某种权限下的路径
	 * @param kind 0查看, 1填报, 2设计, 3表单
	 */
	List getFrags(int kind) {
		return frags[kind];
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			for (int i = 0; i < TAGS.length; i++) {
				if (TAGS[i].equals(tag)) {
					// A missing path attribute gives the empty string and a missing folder flag
					// gives false; child tags other than the four kinds are ignored.
					add(i, new FileFrag(reader.getAttrAsString("path", ""), reader.getAttrAsBoolean("folder", false)));
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		for (int i = 0; i < TAGS.length; i++) {
			for (int j = 0; j < frags[i].size(); j++) {
				FileFrag frag = (FileFrag) frags[i].get(j);
				writer.startTAG(TAGS[i]).attr("path", frag.getPath()).attr("folder", frag.isFolder()).end();
			}
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		Allocation cloned = (Allocation) super.clone();
		// super.clone would share the frags array; the new lists copy the entries, but the
		// FileFrag objects in them are shared with the original.
		cloned.frags = new List[frags.length];
		for (int i = 0; i < frags.length; i++) {
			cloned.frags[i] = new ArrayList(frags[i]);
		}
		return cloned;
	}
}
