/*
 * Sends a JSON body by POST with a bearer token and returns the whole reply body as a string, or
 * "" when anything fails.
 */
package com.dalvovik.eradmicroimage.help;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {
	/// <summary>
	/// 摘要:
	///     以POST方式提交json，返回服务器的应答，失败时返回""
	/// </summary>
	public static String sendPost(String pathUrl, String json, String token) {
		String getStr = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(pathUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-type", "application/json");
			conn.setRequestProperty("Authorization", "Bearer " + token);
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			InputStream stream = conn.getInputStream();
			Scanner scanner = new Scanner(stream, "UTF-8");
			// The "\\A" delimiter makes next() return the entire stream as one token. An empty
			// body throws NoSuchElementException, which is caught below.
			getStr = scanner.useDelimiter("\\A").next();
		} catch (Exception e) {
			// HttpURLConnection.getInputStream throws for status codes of 400 and above, so server
			// errors also end here and give "".
			e.printStackTrace();
		}
		return getStr;
	}
}
