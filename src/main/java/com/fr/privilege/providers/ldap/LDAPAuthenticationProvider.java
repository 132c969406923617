package com.fr.privilege.providers.ldap;

public class LDAPAuthenticationProvider {
}
