package com.fr.web.factory;

import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The weblet creators that the modules register, asked in their order.
 */
public class WebletFactory {

	/**
	 * Guarded by its own lock. Readers take a copy through getCreators.
	 */
	private static List creators = new ArrayList();

	private WebletFactory() {
	}

	public static void registerWebletCreator(WebletCreator creator) {
		synchronized (creators) {
			// Registration order decides which creator is asked first. A repeated creator keeps
			// its first place.
			if (creator != null && !creators.contains(creator)) {
				creators.add(creator);
			}
		}
	}

	/**
	 * The weblet of the first creator whose template parameter the request holds, or null.
	 */
	public static Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Works on a copy, so creators can register while a request is being matched.
		WebletCreator[] all = getCreators();
		for (int i = 0; i < all.length; i++) {
			String[] names = all[i].getCheckParamPath();
			for (int j = 0; names != null && j < names.length; j++) {
				// An empty value counts as absent. When a creator returns null, the search goes on
				// with its next name and then with the later creators.
				if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, names[j]))) {
					Weblet weblet = all[i].createWebletByRequest(req, res);
					if (weblet != null) {
						return weblet;
					}
				}
			}
		}
		return null;
	}

	public static Weblet createEmbeddedWeblet(String templatePath) throws Exception {
		return createEmbeddedWeblet(templatePath, new HashMap());
	}

	/**
	 * The weblet of the template, made by the creator of its kind: the one whose template
	 * parameter is the file's extension (".frm" for "formlet", ".cpt" for "reportlet"), else the
	 * first registered.
	 */
	public static Weblet createEmbeddedWeblet(String templatePath, java.util.Map parameterMap) throws Exception {
		WebletCreator[] all = getCreators();
		// With no creator registered there is nothing to build, so the result is null.
		if (all.length == 0) {
			return null;
		}
		WebletCreator creator = all[0];
		// Only the ending decides: ".frm" means a form, and anything else, a null path included,
		// means a report.
		String kind = templatePath != null && templatePath.endsWith(".frm") ? "formlet" : "reportlet";
		for (int i = 0; i < all.length; i++) {
			String[] names = all[i].getCheckParamPath();
			// Only the first parameter name of each creator is compared.
			if (names != null && names.length > 0 && kind.equals(names[0])) {
				creator = all[i];
				break;
			}
		}
		// Falls back to the first registered creator when none names the kind.
		return creator.createEmbeddedWeblet(templatePath, parameterMap);
	}

	private static WebletCreator[] getCreators() {
		synchronized (creators) {
			return (WebletCreator[]) creators.toArray(new WebletCreator[creators.size()]);
		}
	}
}
