package com.fr.cache;

public class MemoryStore {
}
