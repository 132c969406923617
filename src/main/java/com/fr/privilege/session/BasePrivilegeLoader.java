package com.fr.privilege.session;

public class BasePrivilegeLoader {
}
