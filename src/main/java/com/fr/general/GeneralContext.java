package com.fr.general;

import com.fr.base.Env;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings shared by the whole program: the current environment and the listeners told when it
 * changes, the language of the texts, and the default values.
 */
public class GeneralContext {

	/**
	 * Languages by number, as the server configuration keeps them: 0 follows the machine, then
	 * Simplified Chinese, English, Traditional Chinese and Japanese.
	 */
	private static final Locale[] LANGUAGES = new Locale[]{
			null, Locale.CHINA, Locale.US, Locale.TAIWAN, Locale.JAPAN
	};

	private static Env envProvider = null;
	private static List envChangedListeners = new ArrayList();
	private static DefaultValues defaultValues = null;

	private GeneralContext() {
	}

	/**
	 * @return the locale of the texts
	 */
	public static Locale getLocale() {
		return Inter.locale;
	}

	/**
	 * Sets the language by its number; 0 or an unknown number follows the machine's locale.
	 */
	public static void setLanguage(int language) {
		// Index 0 is refused here, so the null entry is never set as the locale; -1 or 5 likewise
		// fall back to the machine's locale.
		if (language > 0 && language < LANGUAGES.length) {
			Inter.locale = LANGUAGES[language];
		} else {
			Inter.locale = Locale.getDefault();
		}
	}

	public static Env getEnvProvider() {
		return envProvider;
	}

	public static void setEnvProvider(Env env) {
		envProvider = env;
	}

	/**
	 * Adds a listener told each time the environment changes.
	 */
	public static void addEnvChangedListener(EnvChangedListener listener) {
		if (listener == null) {
			return;
		}
		// The list is shared by all threads; every use of it takes this lock.
		synchronized (envChangedListeners) {
			// Duplicates are kept: a listener added twice is told twice.
			envChangedListeners.add(listener);
		}
	}

	/**
	 * Tells every listener, in the order they were added, that the environment changed. A failing
	 * listener is logged and the others are still told.
	 */
	public static void fireEnvChangeListener() {
		Object[] listeners;
		synchronized (envChangedListeners) {
			// A copy is told, so a listener may add listeners while being told; those added hear
			// of the next change. The lock is not held while listeners run.
			listeners = envChangedListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			try {
				((EnvChangedListener) listeners[i]).envChanged();
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the default values, created when first asked for
	 */
	public static synchronized DefaultValues getDefaultValues() {
		if (defaultValues == null) {
			defaultValues = new DefaultValues();
		}
		return defaultValues;
	}

	/**
	 * Drops the default values, so that the next request builds them anew.
	 */
	public static synchronized void resetDefaultValues() {
		defaultValues = null;
	}
}
