package com.fr.privilege.filter.core;

public class RSAUtils {
}
