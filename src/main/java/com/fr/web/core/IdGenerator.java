package com.fr.web.core;

/**
 * Gives the nodes of one tree their ids: 1, 2, 3 ... in the order asked.
 */
public class IdGenerator {

	private int id = 0;

	public synchronized int generateId() {
		return ++id;
	}
}
