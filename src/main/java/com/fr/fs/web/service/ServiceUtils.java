package com.fr.fs.web.service;

public class ServiceUtils {
}
