package com.fr.cache;

public class CacheFactory {
}
