package com.fr.base;

public class EmailManager {
}
