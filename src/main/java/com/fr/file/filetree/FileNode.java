package com.fr.file.filetree;

/**
 * A file or folder of the environment, as the environment lists it to the web services. It is
 * the node of com.fr.base.FileNode (path, folder flag, lock, user) under the name these
 * services use.
 */
public class FileNode extends com.fr.base.FileNode {

	public FileNode() {
	}

	/**
	 * Passes the path and folder flag unchanged to com.fr.base.FileNode.
	 */
	public FileNode(String envPath, boolean isDir) {
		super(envPath, isDir);
	}
}
