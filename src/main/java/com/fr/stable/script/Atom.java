package com.fr.stable.script;

/**
 * A node that stands alone in a formula: a literal, a name or a reference.
 */
public abstract class Atom extends Node {
}
