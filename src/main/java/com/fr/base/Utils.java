package com.fr.base;

public class Utils {
}
