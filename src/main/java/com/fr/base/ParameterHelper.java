package com.fr.base;

public class ParameterHelper {
}
