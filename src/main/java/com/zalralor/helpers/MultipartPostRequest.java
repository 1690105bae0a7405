/*
 * Sends text fields and an optional file to a URL as a multipart/form-data POST and returns the
 * response body as text. The constructor only stores the URL, the fields, the file path and the
 * file's field name. uploadPicture then opens the connection and writes each field part, then the
 * file part, then the closing boundary, in that order, before it reads the reply. Any failure is
 * logged and gives null.
 */
package com.zalralor.helpers;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Posts text fields plus one file as multipart/form-data over HttpURLConnection.
 */
public class MultipartPostRequest {

	public static final String TAG = MultipartPostRequest.class.getName();

	private static final String CRLF = "\r\n";
	private static final String TWO_DASHES = "--";

	private String url;
	private ArrayList<NameValuePair> params;
	private String file;
	private String fileField;

	/**
	 * file is a plain path, with or without a "file://" prefix.
	 */
	public MultipartPostRequest(String url, ArrayList<NameValuePair> params, String file, String fileField) {
		this.url = url;
		this.params = params;
		this.file = file;
		this.fileField = fileField;
	}

	/**
	 * Sends the request on the calling thread and returns the response text, or null on failure.
	 */
	public String uploadPicture() {
		// The boundary carries the current time so that it is unlikely to appear in the field or
		// file bytes. Each part opens with two dashes and the boundary, and the final boundary
		// also ends with two dashes.
		String boundary = "----MoroBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HttpClient.CONNECTION_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (NameValuePair p : params) {
					out.writeBytes(StringHelper.buildString(TWO_DASHES, boundary, CRLF));
					out.writeBytes(StringHelper.buildString("Content-Disposition: form-data; name=\"", p.getName(), "\"", CRLF));
					out.writeBytes(StringHelper.buildString("Content-Type: text/plain; charset=UTF-8", CRLF, CRLF));
					// Values go out as UTF-8 bytes because writeBytes keeps only the low byte of
					// each char. A null value is sent as an empty field.
					out.write((p.getValue() == null ? "" : p.getValue()).getBytes("UTF-8"));
					out.writeBytes(CRLF);
				}
			}
			if (file != null) {
				File f = new File(file.startsWith("file://") ? file.substring(7) : file);
				// The content type is guessed from the file name's extension and falls back to
				// application/octet-stream when it is unknown.
				String type = URLConnection.guessContentTypeFromName(f.getName());
				out.writeBytes(StringHelper.buildString(TWO_DASHES, boundary, CRLF));
				out.writeBytes(StringHelper.buildString("Content-Disposition: form-data; name=\"", fileField,
						"\"; filename=\"", f.getName(), "\"", CRLF));
				out.writeBytes(StringHelper.buildString("Content-Type: ", type == null ? "application/octet-stream" : type, CRLF, CRLF));
				InputStream in = new FileInputStream(f);
				byte[] buf = new byte[8192];
				for (int n = in.read(buf); n != -1; n = in.read(buf)) {
					out.write(buf, 0, n);
				}
				in.close();
				out.writeBytes(CRLF);
			}
			out.writeBytes(StringHelper.buildString(TWO_DASHES, boundary, TWO_DASHES, CRLF));
			out.flush();
			out.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a multi-line response comes back joined into one
			// line.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			return sb.toString();
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
