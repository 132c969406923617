package com.fr.base;

public class DynamicPixList {
}
