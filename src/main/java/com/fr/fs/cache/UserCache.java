package com.fr.fs.cache;

public class UserCache {
}
