/*
 * Makes one blocking HTTP request with Apache HttpClient and parses the reply as a JSON object,
 * using a new client for every call.
 */
package com.raldetec.wobblerApp.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

public class JSONParser {

	// GET sends params as the query, POST as a form body; null when the request or parsing fails
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			// Any method string other than exactly "POST" is sent as a GET; a null method throws
			// inside the try and so yields null.
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				response = httpClient.execute(httpPost);
			} else {
				// Params are url-encoded as UTF-8 and appended after "?", so empty params leave a
				// trailing "?".
				response = httpClient.execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
			}
			// The body is decoded as UTF-8; a reply that isn't a JSON object, such as an array or
			// an error page, makes the constructor throw and the method return null.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
