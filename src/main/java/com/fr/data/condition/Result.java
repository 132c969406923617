package com.fr.data.condition;

public interface Result {
}
