package com.fr.file.filetree;

/**
 * Chooses file nodes.
 */
public interface FileNodeFilter {

	/**
	 * Returns true to keep the node; IOFileNodeFilter rejects null.
	 */
	public boolean accept(FileNode node);
}
