package com.fr.data;

public abstract class AbstractDataModel {
}
