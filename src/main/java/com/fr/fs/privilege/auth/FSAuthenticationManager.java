package com.fr.fs.privilege.auth;

public class FSAuthenticationManager {
}
