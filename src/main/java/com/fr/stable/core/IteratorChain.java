package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Goes through the elements of several iterators, one iterator after the other.
 * Null iterators are skipped.
 */
public class IteratorChain implements Iterator {

	private Iterator[] iterators;
	private int current = 0;
	private Iterator last = null;

	public IteratorChain(Iterator[] iterators) {
		this.iterators = iterators == null ? new Iterator[0] : iterators;
	}

	public boolean hasNext() {
		while (current < iterators.length) {
			if (iterators[current] != null && iterators[current].hasNext()) {
				return true;
			}
			current++;
		}
		return false;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		last = iterators[current];
		return last.next();
	}

	/**
	 * Removes the element last given, from the iterator that gave it.
	 */
	public void remove() {
		if (last == null) {
			throw new IllegalStateException();
		}
		last.remove();
		last = null;
	}
}
