package com.fr.data.impl.sap;

public class SAPDatabaseConnection {
}
