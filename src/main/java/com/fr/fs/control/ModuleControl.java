package com.fr.fs.control;

public class ModuleControl {
}
