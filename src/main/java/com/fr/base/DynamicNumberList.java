package com.fr.base;

public class DynamicNumberList {
}
