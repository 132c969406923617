/*
 * Holds only the endpoint url, saved as an XML attribute. Each login opens and closes its own
 * connection, so nothing is shared between calls. Connection and read failures, such as a timeout,
 * are thrown to the caller rather than treated as a rejection.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authority;
import com.fr.privilege.authentication.AbstractAuthentication;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 交给一个HTTP地址认证: 以POST发送username与password, 回应的状态为200时通过,
 * 回应正文的每个非空行是一个权限(角色)名.
 */
public class HttpAuthenticationProvider extends AuthenticationProvider {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected boolean doAuthenticate(AbstractAuthentication authentication) throws Exception {
		if (StringUtils.isBlank(url)) {
			return false;
		}
		Object name = authentication.getPrincipal();
		Object password = authentication.getCredentials();
		if (name == null || password == null) {
			return false;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Each value is URL-encoded, so a name such as "a b&c" is sent as "a+b%26c" and cannot
			// break the form fields.
			String body = "username=" + URLEncoder.encode(name.toString(), "UTF-8") + "&password=" + URLEncoder.encode(password.toString(), "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// The body is complete before getResponseCode, which sends the request and reads the
			// status line.
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			List authorities = new ArrayList();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are trimmed and blank ones skipped; repeated names are kept, and an
					// empty body with status 200 still passes with no roles.
					if (line.trim().length() > 0) {
						authorities.add(new Authority(line.trim()));
					}
				}
			} finally {
				reader.close();
			}
			authentication.setAuthorities((Authority[]) authorities.toArray(new Authority[authorities.size()]));
			return true;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 权限由认证地址在登录时给出, 这里列不出
	 */
	public Authority[] listAuthorities() throws Exception {
		return new Authority[0];
	}

	public int uType() {
		return 2;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.url = reader.getAttrAsString("url", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (url != null) {
			writer.attr("url", url);
		}
	}
}
