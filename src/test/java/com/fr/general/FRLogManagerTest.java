/*
 * FRLogManager keeps a current declaration that each start sets and each end removes, and an inner
 * start sits over the outer one until it ends. An exception packed while a declaration is current
 * carries that declaration with it. This state is static and shared between tests, so clear() ends
 * every open declaration and resets the session after each test.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class FRLogManagerTest {

	@After
	public void clear() {
		// Starts can nest, and each end removes one level, so the loop ends as many as are open.
		while (FRLogManager.getDeclare() != null) {
			FRLogManager.declareExecuteEnd();
		}
		FRLogManager.setSession(null);
	}

	@Test
	public void failedExecutionCarriesItsDeclaration() {
		// LinkedHashMap keeps year before area, which is the order the expected parameter text
		// relies on.
		Map parameters = new LinkedHashMap();
		parameters.put("year", "2013");
		parameters.put("area", "east");
		FRLogManager.declareExecuteStart("demo/sales.cpt", FRLogger.createParamString(parameters),
				DeclareRecordType.EXECUTE_TYPE_PAGE);
		IOException cause = new IOException("disk gone");
		LogPackedException packed = FRLogManager.createLogPackedException(cause);
		// Ending the declaration after packing does not take it from the packed exception.
		FRLogManager.declareExecuteEnd();

		assertEquals("disk gone", packed.getMessage());
		// The information has the form [Name : ...] [Parameter : {k=v,...}][Type : ...], with a
		// trailing space.
		assertEquals("[Name : demo/sales.cpt] [Parameter : {year=2013,area=east}][Type : page] ",
				packed.getLogDeclare().getDeclareInfo());
		assertEquals(LogDeclare.EXECUTE_DECLARE_TYPE, packed.getLogDeclare().getDeclareType());
		assertNull(FRLogManager.getDeclare());
	}

	@Test
	public void innerOperationEndsBackToOuter() {
		FRLogManager.declareExportStart("a.cpt", "", DeclareRecordType.EXPORT_TYPE_PDF);
		FRLogManager.declareResourceReadStart("b.cpt");
		assertEquals(LogDeclare.RESOURCE_READ_DECLARE_TYPE, FRLogManager.getDeclare().getDeclareType());
		FRLogManager.declareResourceReadEnd();
		assertEquals(LogDeclare.EXPORT_DECLARE_TYPE, FRLogManager.getDeclare().getDeclareType());
	}

	@Test
	public void packedErrorIsNotPackedAgain() {
		FRLogManager.declareResourceWriteStart("out.cpt");
		LogPackedException first = FRLogManager.createLogPackedException(new RuntimeException("x"));
		FRLogManager.declareExecuteStart("other.cpt", "", DeclareRecordType.EXECUTE_TYPE_FORM);
		// An exception that is already packed is returned as it is, keeping the resource-write
		// declaration it got first instead of the execute declaration now current.
		assertSame(first, FRLogManager.createLogPackedException(first));
		assertEquals(LogDeclare.RESOURCE_WRITE_DECLARE_TYPE, first.getLogDeclare().getDeclareType());
	}

	@Test
	public void endWithoutStartDoesNothing() {
		// An end with nothing started throws nothing and leaves no declaration.
		FRLogManager.declareWebWriteEnd();
		assertNull(FRLogManager.getDeclare());
	}
}
