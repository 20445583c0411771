// Stand-in for xUtils 2 RequestParams, written from the app's callers.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fields of a POST body, kept in the order they were added.
 */
public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/**
	 * The fields as an application/x-www-form-urlencoded UTF-8 body; a null value is sent empty.
	 */
	public String getFormBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] param : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
				if (param[1] != null) {
					sb.append(URLEncoder.encode(param[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
