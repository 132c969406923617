package com.fr.file.filetree;

/**
 * Accepts the files whose name ends with one of the given extensions, in any letter case
 * (".cpt" takes "a.CPT").
 */
public class IOFileNodeFilter implements FileNodeFilter {

	private String[] suffixes;

	public IOFileNodeFilter(String[] suffixes) {
		this.suffixes = suffixes;
	}

	public boolean accept(FileNode node) {
		if (node == null || node.getName() == null) {
			return false;
		}
		// Both sides are lower-cased. An empty suffix matches every name; an empty array matches
		// none.
		String name = node.getName().toLowerCase();
		for (int i = 0; i < this.suffixes.length; i++) {
			if (name.endsWith(this.suffixes[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
