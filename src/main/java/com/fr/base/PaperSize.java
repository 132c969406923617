package com.fr.base;

public class PaperSize {
}
