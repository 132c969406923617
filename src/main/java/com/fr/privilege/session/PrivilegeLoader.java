package com.fr.privilege.session;

public interface PrivilegeLoader {
}
