package com.fr.fs;

public class AbstractFSPlate {
}
