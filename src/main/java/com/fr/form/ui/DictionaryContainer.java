package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.script.Calculator;

import java.util.Map;

/**
 * A widget whose choices come from a data dictionary, which may depend on other widgets' values.
 */
public interface DictionaryContainer {

	public Dictionary getDictionary();

	public void setDictionary(Dictionary dictionary);

	/**
	 * The names of the parameters the dictionary depends on.
	 */
	public String[] dependence(Calculator calculator);

	/**
	 * Set through setDependenceMap; this interface puts no rule on its keys or values.
	 */
	public Map getDependenceMap();

	public void setDependenceMap(Map dependenceMap);
}
