package com.fr.privilege.providers;

public class NoAuthenticationProvider {
}
