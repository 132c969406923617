package com.fr.base;

public class DynamicUnitList {
}
