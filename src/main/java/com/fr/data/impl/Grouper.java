package com.fr.data.impl;

/**
 * 分组器: 把一个值归到组里.
 */
public interface Grouper {
}
