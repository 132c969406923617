package com.fr.fs.web.mobile.view.impl;

public class JQMFooterView {
}
