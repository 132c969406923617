/*
 * Holds the twelve pool settings, with defaults set in the field initialisers, and saves them as
 * attributes of a single DBCPAttr element. readXML uses each current value as the default for its
 * attribute, so a missing attribute keeps the value already held. toValueListString joins all
 * twelve values with commas in declaration order; with the defaults it gives
 * 0,50,10,0,10000,,true,false,false,-1,3,1800000.
 */
package com.fr.data.pool;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 数据连接池(DBCP)的参数.
 */
public class DBCPConnectionPoolAttr implements XMLable, Serializable {
	/**
	 * The element name that writeXML writes and that JDBCDatabaseConnection.readXML matches before
	 * handing the element to this class.
	 */
	public static final String XML_TAG = "DBCPAttr";

	private int initialSize = 0;
	private int maxActive = 50;
	private int maxIdle = 10;
	private int minIdle = 0;
	private long maxWait = 10000;
	/**
	 * Defaults to an empty string, not null, so toValueListString and writeXML get null here only
	 * through the setter or readXML.
	 */
	private String validationQuery = "";
	private boolean testOnBorrow = true;
	private boolean testOnReturn = false;
	private boolean testWhileIdle = false;
	private long timeBetweenEvictionRunsMillis = -1;
	private int numTestsPerEvictionRun = 3;
	/**
	 * 1800000 milliseconds is thirty minutes.
	 */
	private long minEvictableIdleTimeMillis = 1800000;

	public int getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}

	public int getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public long getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public boolean isTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public boolean isTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	public boolean isTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public long getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	public int getNumTestsPerEvictionRun() {
		return numTestsPerEvictionRun;
	}

	public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
		this.numTestsPerEvictionRun = numTestsPerEvictionRun;
	}

	public long getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	/**
	 * 所有参数连成的字符串, 连接池按它区分
	 */
	public String toValueListString() {
		// StringBuffer renders the booleans as true or false and the numbers in decimal, so any
		// change to a number or flag changes the string.
		return new StringBuffer().append(initialSize).append(',').append(maxActive).append(',').append(maxIdle)
				.append(',').append(minIdle).append(',').append(maxWait).append(',').append(validationQuery)
				.append(',').append(testOnBorrow).append(',').append(testOnReturn).append(',').append(testWhileIdle)
				.append(',').append(timeBetweenEvictionRunsMillis).append(',').append(numTestsPerEvictionRun)
				.append(',').append(minEvictableIdleTimeMillis).toString();
	}

	public void readXML(XMLableReader reader) {
		// Reads nothing unless reader.isAttr() holds; JDBCDatabaseConnection.readXML calls this on
		// a fresh object right after matching XML_TAG.
		if (reader.isAttr()) {
			// Each attribute falls back to the current value; for example, an element with only
			// maxActive="20" leaves maxIdle at 10 on a fresh object.
			initialSize = reader.getAttrAsInt("initialSize", initialSize);
			maxActive = reader.getAttrAsInt("maxActive", maxActive);
			maxIdle = reader.getAttrAsInt("maxIdle", maxIdle);
			minIdle = reader.getAttrAsInt("minIdle", minIdle);
			maxWait = reader.getAttrAsLong("maxWait", maxWait);
			validationQuery = reader.getAttrAsString("validationQuery", validationQuery);
			testOnBorrow = reader.getAttrAsBoolean("testOnBorrow", testOnBorrow);
			testOnReturn = reader.getAttrAsBoolean("testOnReturn", testOnReturn);
			testWhileIdle = reader.getAttrAsBoolean("testWhileIdle", testWhileIdle);
			timeBetweenEvictionRunsMillis = reader.getAttrAsLong("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis);
			numTestsPerEvictionRun = reader.getAttrAsInt("numTestsPerEvictionRun", numTestsPerEvictionRun);
			minEvictableIdleTimeMillis = reader.getAttrAsLong("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Every setting is written, defaults included, in one element.
		writer.startTAG(XML_TAG).attr("initialSize", initialSize).attr("maxActive", maxActive).attr("maxIdle", maxIdle)
				.attr("minIdle", minIdle).attr("maxWait", maxWait).attr("validationQuery", validationQuery)
				.attr("testOnBorrow", testOnBorrow).attr("testOnReturn", testOnReturn).attr("testWhileIdle", testWhileIdle)
				.attr("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis)
				.attr("numTestsPerEvictionRun", numTestsPerEvictionRun)
				.attr("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis).end();
	}

	public Object clone() throws CloneNotSupportedException {
		// A field-by-field copy is complete here because every field is a primitive or an
		// immutable String.
		return super.clone();
	}
}
