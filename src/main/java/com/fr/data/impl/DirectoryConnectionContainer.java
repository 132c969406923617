package com.fr.data.impl;

public interface DirectoryConnectionContainer {
}
