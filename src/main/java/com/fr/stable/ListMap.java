package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map that keeps its keys in the order they were first put, and reaches its values by that
 * index as well as by key. Putting a key again changes its value and keeps its place.
 */
public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable, Cloneable {

	/**
	 * keys gives the order and map the values; every change updates both, so they hold the same
	 * keys.
	 */
	private ArrayList<K> keys;
	private HashMap<K, V> map;

	public ListMap() {
		this(16);
	}

	public ListMap(int initialCapacity) {
		keys = new ArrayList<K>(Math.max(initialCapacity, 0));
		map = new HashMap<K, V>(Math.max(initialCapacity, 0));
	}

	public int size() {
		return keys.size();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public V get(Object key) {
		return map.get(key);
	}

	public V put(K key, V value) {
		// A key put again keeps its index; only its value changes.
		if (!map.containsKey(key)) {
			keys.add(key);
		}
		return map.put(key, value);
	}

	/**
	 * Puts the entry in the place of the entry at the index, which it replaces: the key of that
	 * entry leaves the map (a rename when the value is kept). An index equal to the size adds
	 * the entry at the end.
	 *
	 * @return the value of the entry replaced
	 * @throws IndexOutOfBoundsException when the index is outside 0..size
	 */
	public V put(int index, K key, V value) {
		// At the end: a key already held elsewhere is removed first, so it is listed once. Gives
		// null even then.
		if (index == keys.size()) {
			remove(key);
			keys.add(key);
			map.put(key, value);
			return null;
		}
		// With keys a, b, c, put(2, a, v) drops c, removes a from index 0, so the index falls to
		// 1, and gives b, a.
		K oldKey = keys.get(index);
		V oldValue = map.remove(oldKey);
		int other = keys.indexOf(key);
		if (other >= 0 && other != index) {
			keys.remove(other);
			if (other < index) {
				index--;
			}
		}
		keys.set(index, key);
		map.put(key, value);
		return oldValue;
	}

	public V remove(Object key) {
		if (!map.containsKey(key)) {
			return null;
		}
		// Linear in the size, as keys is a list.
		keys.remove(key);
		return map.remove(key);
	}

	public void clear() {
		keys.clear();
		map.clear();
	}

	/**
	 * The value of the key put index-th (from 0).
	 *
	 * @throws IndexOutOfBoundsException when there is no such index
	 */
	public V getByIndex(int index) {
		// keys.get throws for an index outside 0..size-1.
		return map.get(keys.get(index));
	}

	/**
	 * The index of the key in the order of putting; -1 when it is not in the map.
	 */
	public int indexOf(Object key) {
		return keys.indexOf(key);
	}

	/**
	 * A new view on each call; its entries read and write the map itself.
	 */
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			public int size() {
				return keys.size();
			}

			public Iterator<Map.Entry<K, V>> iterator() {
				return new Iterator<Map.Entry<K, V>>() {
					private int next = 0;
					private int last = -1;

					public boolean hasNext() {
						return next < keys.size();
					}

					public Map.Entry<K, V> next() {
						if (next >= keys.size()) {
							throw new NoSuchElementException();
						}
						last = next++;
						// The entry holds only the key; its value is read from the map each time.
						return new ListMapEntry(keys.get(last));
					}

					public void remove() {
						if (last < 0) {
							throw new IllegalStateException();
						}
						// Removes from both; next steps back because the later keys moved down
						// one.
						map.remove(keys.remove(last));
						next = last;
						last = -1;
					}
				};
			}
		};
	}

	public Object clone() {
		try {
			ListMap<K, V> res = (ListMap<K, V>) super.clone();
			// New lists of the same keys and values; the keys and values themselves are shared.
			res.keys = new ArrayList<K>(keys);
			res.map = new HashMap<K, V>(map);
			return res;
		} catch (CloneNotSupportedException e) {
			// The class is Cloneable, so super.clone does not throw this.
			throw new InternalError(e.getMessage());
		}
	}

	private class ListMapEntry implements Map.Entry<K, V> {
		private K key;

		ListMapEntry(K key) {
			this.key = key;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return map.get(key);
		}

		public V setValue(V value) {
			return map.put(key, value);
		}

		public boolean equals(Object o) {
			if (!(o instanceof Map.Entry)) {
				return false;
			}
			Map.Entry e = (Map.Entry) o;
			return (key == null ? e.getKey() == null : key.equals(e.getKey()))
					&& (getValue() == null ? e.getValue() == null : getValue().equals(e.getValue()));
		}

		public int hashCode() {
			return (key == null ? 0 : key.hashCode()) ^ (getValue() == null ? 0 : getValue().hashCode());
		}

		public String toString() {
			return key + "=" + getValue();
		}
	}
}
