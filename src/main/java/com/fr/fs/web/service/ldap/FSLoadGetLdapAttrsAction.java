package com.fr.fs.web.service.ldap;

public class FSLoadGetLdapAttrsAction {
}
