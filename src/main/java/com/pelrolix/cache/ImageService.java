/*
 * Downloads a URL into memory with one HTTP GET. It waits at most 5 s to connect and 10 s for each
 * read, rejects every status except 200, and copies the body into a byte array in 4 KB chunks.
 */
package com.pelrolix.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageService {

	/**
	 * The whole body of an HTTP GET; never null, IOException on failure or a status other than 200.
	 */
	public static byte[] getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			// The status is checked before the stream is opened, so an error page is never
			// returned as data.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// The finally block disconnects on the error path as well as after a successful read.
			conn.disconnect();
		}
	}
}
