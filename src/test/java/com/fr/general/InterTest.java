/*
 * Inter.getLocText looks texts up in the static Inter.locale. A key with no text comes back as
 * itself, several keys are joined with a space only for a language that uses spaces, and
 * Locale.CHINA falls back to the base texts. Each test sets the locale, and restore puts back the
 * value from before.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class InterTest {

	/**
	 * JUnit makes a new instance for each test, so this holds the locale from before that test.
	 */
	private Locale before = Inter.locale;

	@After
	public void restore() {
		Inter.locale = before;
	}

	@Test
	public void keyWithoutTextReadsAsItself() {
		Inter.locale = Locale.US;
		assertEquals("No_Such_Key_Anywhere", Inter.getLocText("No_Such_Key_Anywhere"));
		assertEquals("Yes", Inter.getLocText("Yes"));
	}

	@Test
	public void textsJoinBySpaceOnlyWhereTheLanguageUsesThem() {
		Inter.locale = Locale.US;
		assertEquals("Load Failed", Inter.getLocText(new String[]{"Load", "Failed"}));
		Inter.locale = Locale.CHINA;
		// The expected escaped literal contains no space character, so no separator is added
		// between the two texts under Locale.CHINA.
		assertEquals("\u662f\u5931\u8d25", Inter.getLocText(new String[]{"Yes", "Failed"}));
	}

	@Test
	public void chineseFallsBackToTheBaseTexts() {
		Inter.locale = Locale.CHINA;
		// A key with no Chinese text gives its base text rather than the key.
		assertEquals("Transfer succeeded", Inter.getLocText("Trans_SUCCESS"));
	}
}
