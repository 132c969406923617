package com.fr.privilege;

public interface Authentication {
}
