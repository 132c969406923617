package com.fr.data.util;

public abstract class AbstractComparator {
}
