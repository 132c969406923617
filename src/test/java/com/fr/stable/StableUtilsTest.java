package com.fr.stable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StableUtilsTest {

	@Test
	public void pathsJoinWithOneSlash() {
		assertEquals("/WEB-INF/reportlets/a/b.cpt", StableUtils.pathJoin(new String[]{"/", "WEB-INF", "reportlets", "/a/b.cpt"}));
		assertEquals("C:/env/resources", StableUtils.pathJoin(new String[]{"C:\\env\\", "resources"}));
	}

	@Test
	public void splitKeepsEmptyPieces() {
		assertArrayEquals(new String[]{"a", "", "b", ""}, StableUtils.splitString("a,,.,,,,.,,b,,.,,", ",,.,,"));
		assertEquals(0, StableUtils.splitString(null, ",").length);
	}

	@Test
	public void specialCharactersSurviveXML() {
		String text = "a\u0001b\\u0041";
		String written = StableUtils.writeSpecialString(text);
		assertEquals("a\\u0001b\\u0041", written);
		assertEquals(text, StableUtils.readSpecailString(written));
	}
}
