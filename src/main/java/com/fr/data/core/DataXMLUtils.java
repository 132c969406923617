package com.fr.data.core;

public class DataXMLUtils {
}
