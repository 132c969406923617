package com.fr.base;

public class IconManager {
}
