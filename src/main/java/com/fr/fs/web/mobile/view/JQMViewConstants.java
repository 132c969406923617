package com.fr.fs.web.mobile.view;

public class JQMViewConstants {
}
