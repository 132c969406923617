package com.fr.cache;

public class Unity {
}
