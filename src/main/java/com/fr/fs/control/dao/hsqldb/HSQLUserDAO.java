package com.fr.fs.control.dao.hsqldb;

public class HSQLUserDAO {
}
