/*
 * post URL-encodes the map as a form body and sends it to the configured root plus path. It
 * returns the whole body as UTF-8 text. Each call opens its own connection and disconnects it in
 * finally.
 */
package com.belbetra.ols.tools.base;

import com.belbetra.ols.env.config.CldDalKConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 云端请求：向服务器地址的一个路径发送一次表单POST，返回应答正文
 */
public class CldOlsHttp {
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * @param path 服务器根地址之后的路径，如 "ols"
	 * @param params 表单参数
	 * @return 应答正文(UTF-8)
	 * @throws IOException 连接失败或应答码不是200
	 */
	public static String post(String path, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Order follows the map's iteration; type=3 and keyword "a b" give type=3&keyword=a+b, in
		// either order for a HashMap.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(null == e.getValue() ? "" : e.getValue(), "UTF-8"));
		}
		// Plain concatenation, so a root without a trailing slash fuses with the path; an empty
		// root has no protocol, so URL throws MalformedURLException, an IOException.
		HttpURLConnection conn = (HttpURLConnection) new URL(CldDalKConfig.getSvrDomain() + path).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 throws, so callers never parse an error page.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
