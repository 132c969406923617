package com.fr.privilege.allocation;

public class FileFrag {
}
