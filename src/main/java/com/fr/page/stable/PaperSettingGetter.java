package com.fr.page.stable;

/**
 * A page that knows the paper it is printed on.
 */
public interface PaperSettingGetter {

	public PaperSetting getPaperSetting();
}
