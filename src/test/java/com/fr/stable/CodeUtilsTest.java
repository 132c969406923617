/*
 * Checks CodeUtils encoders against fixed expected strings. It covers the bracket encoding of CJK
 * text and its round trip through both decoders, bracketed text that is left alone, and the HTML,
 * JavaScript, URI-component and table-driven encodings.
 */
package com.fr.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeUtilsTest {

	@Test
	public void cjkEncodingIsAsciiAndComesBack() {
		String text = "报表[1] a&b";
		String encoded = CodeUtils.cjkEncode(text);
		// Each CJK character becomes a bracketed hex code, and the opening bracket of "[1]" is
		// escaped too so that it cannot read as a code. Letters, digits, spaces and "&" pass
		// through unchanged.
		assertEquals("[62a5][8868][5b]1] a&b", encoded);
		assertTrue(CodeUtils.isCJKEncoded(encoded));
		assertEquals(text, CodeUtils.cjkDecode(encoded));
		assertEquals(text, CodeUtils.decodeText(encoded));
	}

	@Test
	public void plainBracketsAreNotDecoded() {
		assertFalse(CodeUtils.isCJKEncoded("a[12]b[x"));
		assertEquals("a[12]b[x", CodeUtils.cjkDecode("a[12]b[x"));
	}

	@Test
	public void webEncodings() {
		assertEquals("&lt;b a=&quot;1&quot;&gt;x&amp;y&lt;/b&gt;<br>z", CodeUtils.htmlEncode("<b a=\"1\">x&y</b>\r\nz"));
		assertEquals("a\\'b\\\"c\\\\d\\n\\u003c/script\\u003e", CodeUtils.javascriptEncode("a'b\"c\\d\n</script>"));
		assertEquals("a%20b%2F%E4%B8%AD(!)", CodeUtils.encodeURIComponent("a b/中(!)"));
		assertEquals("x&t;y&n;", CodeUtils.encodeString("x\ty\n", new String[][]{{"&t;", "&n;"}, {"\t", "\n"}}));
	}
}
