package com.fr.data.condition;

public class ListCondition {
}
