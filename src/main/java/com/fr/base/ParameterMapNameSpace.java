package com.fr.base;

public class ParameterMapNameSpace {
}
