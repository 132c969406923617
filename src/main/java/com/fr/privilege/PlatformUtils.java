package com.fr.privilege;

public class PlatformUtils {
}
