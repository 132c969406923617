package com.fr.stable;

/**
 * Something that has a name.
 */
public interface Nameable {

	public String getName();

	public void setName(String name);
}
