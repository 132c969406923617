package com.fr.fs.control.systemmanager;

public class SystemManagerFavoriteAndADHOC {
}
