package com.fr.fs.web.htmltojpg;

public class PrintView {
}
