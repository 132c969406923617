/*
 * Combines ParseJSON and CreateJSON into one two-way JSON contract.
 */
package com.fr.json;

public interface TransJSON extends ParseJSON, CreateJSON {

}
