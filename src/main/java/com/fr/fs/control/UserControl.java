package com.fr.fs.control;

public class UserControl {
}
