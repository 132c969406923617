package com.fr.fs.adhoc;

public class ADHOCFile {
}
