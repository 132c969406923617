package com.fr.cache;

public class Status {
}
