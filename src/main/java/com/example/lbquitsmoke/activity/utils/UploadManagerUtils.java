/*
 * Uploads one image file synchronously. It builds a multipart body with a token field and a file
 * field, posts it to serverURL plus /image/upload, and reads the JSON reply. The result is
 * returned only through the static BLApplication.imageKey: the stored key when msg is 0, and null
 * otherwise.
 */
package com.example.lbquitsmoke.activity.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.lbquitsmoke.BLApplication;
import com.example.lbquitsmoke.net.http.MklHttpClient;

/**
 * 七牛式图片上传：用服务器给的 token 以 multipart（token、file）上传到图片存储，
 * 成功后把存储返回的 key 放进 BLApplication.imageKey，失败时为 null。同步执行，须在后台线程调用。
 */
public class UploadManagerUtils {
	private static final String UPLOAD_PATH = "/image/upload";

	public static void uploadImage(String token, String path) {
		// Cleared first so that any failure, including an exception, leaves null instead of a key
		// from an earlier upload.
		BLApplication.imageKey = null;
		// The current time makes the boundary differ between uploads.
		String boundary = "----lbquitsmoke" + System.currentTimeMillis();
		try {
			byte[] file = readAll(new FileInputStream(path));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each part starts with -- and the boundary, followed by its headers, a blank line and
			// the value. CRLF line endings are required by the multipart format.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n")
					.getBytes("UTF-8"));
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ new File(path).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(file);
			// The final boundary has a trailing -- to close the body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

			HttpURLConnection conn = (HttpURLConnection) new URL(MklHttpClient.serverURL + UPLOAD_PATH).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			JSONObject json = JSON.parseObject(new String(readAll(conn.getInputStream()), "UTF-8"));
			conn.disconnect();
			// Any other msg value, or a reply without msg (read as 0 by getIntValue), decides
			// whether the key is stored.
			if (json.getIntValue("msg") == 0) {
				BLApplication.imageKey = json.getString("key");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads until the stream ends and then closes it, for both the file and the response stream.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
