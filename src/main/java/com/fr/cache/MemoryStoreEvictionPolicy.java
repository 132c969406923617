package com.fr.cache;

public class MemoryStoreEvictionPolicy {
}
