package com.fr.cache;

public class CacheEventAdapter {
}
