package com.fr.privilege.authentication;

public class UsernamePasswordAuthentication {
}
