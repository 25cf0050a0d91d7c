package com.galvitor.calculator;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs form parameters and reads the JSON reply. The connection follows the JVM's http.proxyHost
 * and http.proxyPort settings.
 */
public class JsonParser {

	/**
	 * Returns the HTTP status with the body parsed as JSON (empty when it is not JSON). When the
	 * server cannot be reached, the status is 0.
	 */
	public ServerResponse postData(List<NameValuePair> parameters, String url,
			int requestCode) {
		StringBuilder form = new StringBuilder();
		int status = 0;
		JSONObject jObj = new JSONObject();
		try {
			for (NameValuePair pair : parameters) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			status = connection.getResponseCode();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			connection.disconnect();
			jObj = new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			Log.e("JsonParser", "request " + requestCode + " failed", e);
		} catch (JSONException e) {
			Log.e("JsonParser", "request " + requestCode + " got no JSON", e);
		}
		return new ServerResponse(status, jObj);
	}
}
