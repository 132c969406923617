/*
 * Checks the JSON classes in both directions. Text is parsed into objects with typed getters and
 * written back unchanged, while broken text, missing keys, wrong types and non-finite numbers end
 * in JSONException.
 */
package com.fr.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONObjectTest {

	@Test
	public void aFunctionIsWrittenAsScript() throws Exception {
		JSONObject jo = new JSONObject().put("callback", new JSONFunction(new String[]{"res"}, "return res;"));
		// The function is written unquoted, as script, with its body between newlines.
		assertEquals("{\"callback\":function(res){\nreturn res;\n}}", jo.toString());
	}

	@Test
	public void parsedTextWritesBackTheSame() throws Exception {
		// The text escapes a quote, a backslash, a newline and a Unicode character, and holds "</"
		// as written.
		String text = "{\"s\":\"a\\\"b\\\\c\\n\\u00e9</\",\"i\":12,\"l\":12345678901,\"d\":1.5,"
				+ "\"b\":false,\"n\":null,\"a\":[1,{\"x\":[]},\"y\"],\"o\":{}}";
		JSONObject jo = new JSONObject(text);
		assertEquals("a\"b\\c\n\u00e9</", jo.getString("s"));
		assertEquals(new Integer(12), jo.get("i"));
		// 12 comes back as an Integer, but 12345678901 is larger than an int can hold, so it is
		// read as a long.
		assertEquals(12345678901L, jo.getLong("l"));
		assertEquals(new Double(1.5), jo.get("d"));
		assertEquals(false, jo.getBoolean("b"));
		assertTrue(JSONObject.NULL.equals(jo.get("n")));
		assertEquals(0, jo.getJSONArray("a").getJSONObject(1).getJSONArray("x").length());
		assertEquals("y", jo.getJSONArray("a").getString(2));
		JSONObject again = new JSONObject(jo.toString());
		assertEquals(jo.toString(), again.toString());
		// The indented form from toString(4) parses back to the same compact text.
		assertEquals(jo.toString(), new JSONObject(jo.toString(4)).toString());
	}

	@Test
	public void brokenTextIsRefused() {
		String[] texts = new String[]{"{\"a\":1", "[1,2", "{\"a\" 1}", "\"a\"", null};
		for (int i = 0; i < texts.length; i++) {
			try {
				new JSONObject(texts[i]);
				// Reached only if the text was accepted; the text itself is the failure message.
				fail(texts[i]);
			} catch (JSONException e) {
				// expected
			}
		}
	}

	@Test
	public void missingKeysWrongTypesAndNonFiniteNumbersAreRefused() throws Exception {
		JSONObject jo = new JSONObject("{\"s\":\"abc\",\"o\":{}}");
		try {
			jo.get("none");
			fail();
		} catch (JSONException e) {
			// expected
		}
		try {
			jo.getInt("s");
			fail();
		} catch (JSONException e) {
			// expected
		}
		try {
			jo.getJSONArray("o");
			fail();
		} catch (JSONException e) {
			// expected
		}
		try {
			jo.put("d", Double.NaN);
			fail();
		} catch (JSONException e) {
			// expected
		}
		try {
			// Index 1 is past the end of a one-element array.
			new JSONArray("[1]").get(1);
			fail();
		} catch (JSONException e) {
			// expected
		}
	}

	@Test
	public void putNullRemovesAndCollectionsBecomeArrays() throws Exception {
		JSONObject jo = new JSONObject().put("a", 1).put("list", java.util.Arrays.asList(new Object[]{"x", null}))
				.put("arr", new int[]{1, 2});
		// Putting null removes the key a, while the null inside the list is kept and written as
		// null.
		jo.put("a", (Object) null);
		assertEquals("{\"list\":[\"x\",null],\"arr\":[1,2]}", jo.toString());
	}
}
