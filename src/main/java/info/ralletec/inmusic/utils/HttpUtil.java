/*
 * Performs a GET request and returns the response body as text. Parameters are URL-encoded and
 * added to the query string, and both connecting and reading time out after 10 seconds. Any
 * failure, including a status other than 200, gives null instead of an exception.
 */
package info.ralletec.inmusic.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具类
 *
 */
public class HttpUtil {
	/**
	 * GET请求, 返回服务器返回的内容, 失败时返回null
	 */
	public static String getMsgFromServer(String url, Map<String, String> params) {
		try {
			StringBuilder address = new StringBuilder(url);
			if (params != null) {
				char separator = url.contains("?") ? '&' : '?';
				for (Map.Entry<String, String> param : params.entrySet()) {
					address.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
					separator = '&';
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(address.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				// Any status other than 200 returns null without reading the body. The finally
				// block still disconnects.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				// The body is decoded as UTF-8 whatever charset the server declares.
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a malformed URL or a null parameter value rejected by
			// URLEncoder, is printed and turned into null.
			return null;
		}
	}
}
