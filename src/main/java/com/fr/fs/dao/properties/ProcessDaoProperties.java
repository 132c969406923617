package com.fr.fs.dao.properties;

public class ProcessDaoProperties {
}
