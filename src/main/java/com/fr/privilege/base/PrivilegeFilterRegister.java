package com.fr.privilege.base;

public class PrivilegeFilterRegister {
}
