/*
 * Declares an empty class with no fields or methods.
 */
package com.fr.bi.cube.engine.store;

public class ListGroup {
}
