package com.fr.privilege;

public class Authority {
}
