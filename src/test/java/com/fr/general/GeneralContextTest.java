/*
 * fireEnvChangeListener calls each registered listener in turn, and an exception from one does not
 * keep the later ones from being called.
 */
package com.fr.general;

import static org.junit.Assert.assertEquals;

import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GeneralContextTest {

	@Test
	public void failingListenerDoesNotStopTheOthers() {
		final List told = new ArrayList();
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				throw new IllegalStateException("broken");
			}
		});
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				told.add("second");
			}
		});
		GeneralContext.fireEnvChangeListener();
		// The second listener ran exactly once, even after the first one threw.
		assertEquals(1, told.size());
	}
}
