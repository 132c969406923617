package com.fr.data.util.function;

public interface DataFunction {
}
