/*
 * Fetches a URL's whole body as UTF-8 text. Any IOException returns "" and stores its text in
 * lastError, which a later successful call does not reset.
 */
package com.teldalia.smarthome.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Client {

	private String lastError = "";

	/** Returns the body that url answers with, or "" on any failure (see getLastError()). */
	public String get(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads in chunks of up to 4096 bytes until read returns -1 at end of stream.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			lastError = e.toString();
			return "";
		}
	}

	public String getLastError() {
		return lastError;
	}
}
