package com.fr.privilege;

public class PrivilegeManager {
}
