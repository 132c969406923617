package com.fr.privilege.providers.dao;

public class ClassPasswordValidator {
}
