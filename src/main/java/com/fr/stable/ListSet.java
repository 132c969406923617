package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A list without repeats: adding an element it already holds changes nothing. The elements
 * keep the order they were first added in.
 */
public class ListSet extends AbstractList implements Serializable {

	/**
	 * list gives the order and set the membership; both always hold the same elements.
	 */
	private ArrayList list = new ArrayList();
	private HashSet set = new HashSet();

	public ListSet() {
	}

	public Object get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public boolean contains(Object o) {
		return set.contains(o);
	}

	/**
	 * Adds the element at the end when the list does not hold it yet.
	 *
	 * @return true when it was added
	 */
	public boolean add(Object o) {
		// Membership goes through the HashSet, so elements need matching equals and hashCode.
		if (set.contains(o)) {
			return false;
		}
		add(list.size(), o);
		return true;
	}

	/**
	 * Inserts the element at the index; an element the list holds already is left where it is.
	 */
	public void add(int index, Object o) {
		// An element held already changes nothing, whatever the index.
		if (set.add(o)) {
			list.add(index, o);
			// modCount lets AbstractList's iterators notice the change.
			modCount++;
		}
	}

	public Object set(int index, Object o) {
		Object old = list.get(index);
		// A value held at another index throws; setting the same value back is allowed.
		if (set.contains(o) && !(o == null ? old == null : o.equals(old))) {
			throw new IllegalArgumentException("Already in the set: " + o);
		}
		set.remove(old);
		set.add(o);
		return list.set(index, o);
	}

	public Object remove(int index) {
		Object old = list.remove(index);
		set.remove(old);
		modCount++;
		return old;
	}
}
