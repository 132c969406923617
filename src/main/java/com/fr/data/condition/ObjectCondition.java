package com.fr.data.condition;

public class ObjectCondition {
}
