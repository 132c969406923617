package com.fr.fs.dao;

public class BIReportEntryDAO {
}
