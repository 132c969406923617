package com.fr.fs.base;

public class FSManager {
}
