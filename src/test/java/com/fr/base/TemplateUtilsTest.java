/*
 * Checks the ${...} substitution of TemplateUtils: a page template read from the class path with a
 * map of values, and one-variable rendering. It also covers unclosed marks and a formula evaluated
 * against parameters. The last test checks how ParameterHelper pulls parameter names out of a
 * query.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class TemplateUtilsTest {

	@Test
	public void rendersAPageTemplateFromTheClassPath() throws Exception {
		Map map = new HashMap();
		map.put("title", "Sales");
		map.put("sessionID", new Integer(12));
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		TemplateUtils.dealWithTemplate("/com/fr/base/template_test.html", writer, map);
		// Flushing moves everything the PrintWriter holds into the StringWriter before it is read.
		writer.flush();
		assertEquals("<html><title>Sales</title><body id=\"12\"></body></html>", out.toString().trim());
	}

	@Test
	public void aNameWithoutValueRendersAsNothing() {
		// Only x is given, so ${nothing} has no value and renders as nothing, leaving the two
		// dashes side by side.
		assertEquals("a--b", TemplateUtils.render("a-${nothing}-b", "x", "1"));
	}

	@Test
	public void oneVariableIsRenderedEverywhereItStands() {
		assertEquals("cp.go(cp.page)", TemplateUtils.render("${CP}.go(${CP}.page)", "CP", "cp"));
	}

	@Test
	public void anUnclosedMarkStaysAsItIs() {
		// No closing brace follows ${a, so the text is copied unchanged even though a has a value.
		assertEquals("x ${a", TemplateUtils.render("x ${a", "a", "1"));
	}

	@Test
	public void aFormulaIsEvaluatedWithTheParameters() throws Exception {
		Map map = new HashMap();
		map.put("n", new Integer(2));
		// The mark holds the formula n + 3, evaluated with n = 2 from the map to give 5.
		assertEquals("total: 5", TemplateUtils.renderParameter4Tpl("total: ${n + 3}", map));
	}

	@Test
	public void parametersOfAQueryAreTheNamesItsMarksUse() {
		Parameter[] parameters = ParameterHelper.analyze4Parameters(
				"select * from t where a = '${area}' and y = ${$year} and b = '${area}'", false);
		// area appears twice and year once, written with a leading $; each name is kept once, in
		// order of first appearance, and without the $.
		assertEquals(2, parameters.length);
		assertEquals("area", parameters[0].getName());
		assertEquals("year", parameters[1].getName());
	}
}
