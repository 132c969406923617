package com.fr.cache;

public class CacheException extends Exception {
}
