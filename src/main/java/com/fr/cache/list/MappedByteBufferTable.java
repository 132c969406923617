package com.fr.cache.list;

public class MappedByteBufferTable {
}
