package com.fr.data.core;

public class FormatField {
}
