package com.fr.fs.privilege.base;

public class FServicePrivilegeLoader {
}
