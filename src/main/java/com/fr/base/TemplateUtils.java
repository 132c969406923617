package com.fr.base;

public class TemplateUtils {
}
