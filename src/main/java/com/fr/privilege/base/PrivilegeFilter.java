package com.fr.privilege.base;

public interface PrivilegeFilter {
}
