package com.fr.base;

public class Parameter implements com.fr.stable.ParameterProvider {
}
