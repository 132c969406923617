package com.fr.data.util.function;

public class NoneFunction {
}
