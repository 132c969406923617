/*
 * Checks that the value mapper turns parameters into JSON text and back into an equal object in
 * the same order. It also checks that blank text or an empty JSON array yields no parameters.
 */
package com.fr.web.platform;

import com.fr.base.Parameter;
import com.fr.json.JSONArray;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TransmitParametersTest {

	@Test
	public void parametersAreKeptAsTheirJSONText() {
		TransmitParameters tps = new TransmitParameters(new Parameter[]{new Parameter("area", "east"), new Parameter("year", "2012")});
		String stored = (String) TransmitParameters.TRANPARAM_VALUE_MAPPER.field2Value(tps);
		TransmitParameters read = (TransmitParameters) TransmitParameters.TRANPARAM_VALUE_MAPPER.value2Field(stored);
		assertEquals(tps, read);
		assertEquals("year", read.get(1).getName());
	}

	@Test
	public void blankColumnReadsAsNoParameters() throws Exception {
		// Blank text maps to null, not to an empty set.
		assertNull(TransmitParameters.TRANPARAM_VALUE_MAPPER.value2Field(""));
		assertEquals(0, TransmitParameters.parseJSON(new JSONArray()).size());
	}
}
