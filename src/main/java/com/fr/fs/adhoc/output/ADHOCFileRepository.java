package com.fr.fs.adhoc.output;

public class ADHOCFileRepository {
}
