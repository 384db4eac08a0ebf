/*
 * Sends requests to the server whose base address is held in serverURL and turns the text replies
 * into objects through one shared MklParser. The Object overload of postData posts a request
 * event, hands the request to the parser, serializes it to JSON and passes it to the String
 * overload. That overload POSTs the JSON with the stored session cookie, saves any new cookie,
 * reads the body and parses it unless checkErrorResponse flags it. httpPostData sends form fields
 * instead, while getUrl and getWachartUrl issue GETs; serverURL, sessionInfo and parser are
 * static, so every caller shares them.
 */
package com.example.lbquitsmoke.net.http;

import android.annotation.SuppressLint;
import android.util.Log;

import com.example.lbquitsmoke.constant.ErrorCode;
import com.example.lbquitsmoke.event.MklServerRequestEvent;
import com.example.lbquitsmoke.parser.MklParser;
import com.example.lbquitsmoke.parser.utils.JsonUtils;
import com.example.lbquitsmoke.parser.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("NewApi")
public class MklHttpClient {

	public final static Logger logger = LoggerFactory
			.getLogger(MklHttpClient.class);

	/**
	 * Request URLs are built by plain concatenation (serverURL + rpc, or serverURL + urlstr +
	 * data), so any slash between the base and the path must come from one side or the other.
	 */
	public static String serverURL = "http://api.example";
 
	/**
	 * Holds the name=value part of the last Set-Cookie value seen by the String postData, and is
	 * null until such a reply arrives. Only that method sends it back as the Cookie header;
	 * httpPostData and the GET methods neither send nor update it.
	 */
	private static String sessionInfo;
	private static MklParser parser = new MklParser();

	public static MklParser getParser() {
		return parser;
	}

	public static String getServerURL() {
		return serverURL;
	}

	public static void setServerURL(String serverURL) {
		MklHttpClient.serverURL = serverURL;
	}

	/**
	 * 发送http post请求到服务器，包含了rpc方法名，以及json串的数据参数，返回json字符串的结果或者错误信息
	 */
	public static Object postData(String rpc, String data) {
		// Stays null for a malformed URL, any I/O or parse exception, or a reply that
		// checkErrorResponse flags, so callers cannot tell these cases apart.
		Object obj = null;
		URL url = null;
		try {
			logger.debug("[requestRpc]" + serverURL + rpc);
			url = new URL(serverURL + rpc);
		} catch (Exception e) {
			return obj;
		}

		try {
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setConnectTimeout(30000);

			urlConn.setDoInput(true); // 允许输入流
			urlConn.setDoOutput(true); // 允许输出流
			urlConn.setRequestMethod("POST"); // 请求方式
			urlConn.setUseCaches(false); // 不允许使用缓存
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.setRequestProperty("Charset", "utf-8");

			if (sessionInfo != null) {
				urlConn.setRequestProperty("Cookie", sessionInfo);
			}

			urlConn.connect();

			// 设置请求的数据
			if (!StringUtils.isEmpty(data)) {
				DataOutputStream dop = new DataOutputStream(
						urlConn.getOutputStream());
				dop.write(data.getBytes(Charset.forName("UTF-8")));
				dop.flush();
				dop.close();
			}

			// 保存Session字段。每次请求是需要附带在请求头中
			String cookieSet = urlConn.getHeaderField("Set-Cookie");
			if (!StringUtils.isEmpty(cookieSet)) {
				sessionInfo = cookieSet.split(";")[0];
			}

			// 得到响应的数据,数据的格式是上json
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(urlConn.getInputStream()));
			String readLine;
			StringBuffer result = new StringBuffer("");
			while ((readLine = bufferedReader.readLine()) != null) {
				result.append(readLine);
			}
			bufferedReader.close();
			urlConn.disconnect();

			logger.debug("[responseInfo]" + result.toString());

			if (!checkErrorResponse(result.toString())) {
				obj = parser.parseResponseData(rpc, result.toString());
			}
		} catch (Exception e) {
		}
		return obj;
	}

	// http发送post请求并解析返回值

	public static Object httpPostData(String rpc, Map<String, String> map) {
		// Posts map as UTF-8 form fields through Apache DefaultHttpClient and parses the body only
		// on status 200. Any other status or any exception returns null, and neither the session
		// cookie nor checkErrorResponse is involved. A null map throws inside the try and also
		// yields null.
		String result;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(serverURL + rpc);
			Set<Map.Entry<String, String>> map_set = map.entrySet();
			// Entries are copied into parallel arrays in the map's iteration order, so keys[i] and
			// values[i] always come from the same entry; for example, {a=1, b=2} becomes the body
			// a=1&b=2.
			String[] keys = new String[map.size()];
			String[] values = new String[map.size()];
			Iterator<Map.Entry<String, String>> iterator = map_set.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				keys[index] = entry.getKey();
				values[index] = entry.getValue();
				index++;

				System.out.println(entry.getKey());
			}
			List<NameValuePair> param = new ArrayList<NameValuePair>();

			for (int i = 0; i < values.length; i++) {
				NameValuePair name = new BasicNameValuePair(keys[i], values[i]);
				param.add(name);
			}
			httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// When the reply's Content-Type names no charset, EntityUtils.toString decodes the
				// body as ISO-8859-1.
				result = EntityUtils.toString(response.getEntity());
				 
				System.out.println(result);
				Log.i("sm", result);
				return parser.parseResponseData(rpc, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * get请求
	 */

	public static Object getUrl(String urlstr, String data) {

		// GETs serverURL + urlstr + data with no encoding, so data must already be a valid query
		// part. For example, urlstr "list?page=" with data "2" requests serverURL + "list?page=2".
		// The reply is parsed with an empty rpc name.
		Object object = null;

		URL url = null;
		try {
			url = new URL(serverURL + urlstr + data);

		} catch (Exception e) {
			return object;
		}
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setConnectTimeout(30000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Charset", "utf-8");

			urlConnection.connect();

			String readLine;
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream()));
			StringBuffer result = new StringBuffer("");
			while ((readLine = bufferedReader.readLine()) != null) {
				result.append(readLine);
			}
			bufferedReader.close();
			urlConnection.disconnect();

			logger.debug("[from google api]" + result.toString());
			if (!checkErrorResponse(result.toString())) {
				object = parser.parseResponseData("", result.toString());
			}
		} catch (Exception e) {
		}
		return object;

	}

	/**
	 * get请求
	 */

	public static Object getWachartUrl(String urlstr, String data) {

		// Works like getUrl except that the URL is urlstr + data without serverURL, so urlstr must
		// be absolute.
		Object object = null;

		URL url = null;
		try {
			url = new URL(urlstr + data);

		} catch (Exception e) {
			return object;
		}
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setConnectTimeout(30000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Charset", "utf-8");

			urlConnection.connect();


			String readLine;
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream()));
			StringBuffer result = new StringBuffer("");
			while ((readLine = bufferedReader.readLine()) != null) {
				result.append(readLine);
			}
			bufferedReader.close();
			urlConnection.disconnect();

			logger.debug("[from google api]" + result.toString());
			if (!checkErrorResponse(result.toString())) {
				object = parser.parseResponseData("", result.toString());
			}
		} catch (Exception e) {
		}
		return object;

	}

	/**
	 * 检查返回是否是错误信息
	 */
	public static Boolean checkErrorResponse(String result) {
		// The result is true exactly when ErrorCode.checkError returns non-empty tip text for the
		// reply.
		boolean flag = false;
		String tipWord = ErrorCode.checkError(result);
		if (!StringUtils.isEmpty(tipWord)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 将jsonobject对象转成json字符串，然后调用接口，返回解析后的对象
	 */
	public static Object postData(String rpc, Object reqData) {
		// The steps run in this order: request event, parser.parseRequestData, JSON serialization,
		// then the String overload. A null reqData becomes an empty string, which that overload
		// sends with no body.
		Log.e("------rpc--------", rpc);
		EventBus.getDefault().post(
				new MklServerRequestEvent(MklServerRequestEvent.ON_REQUEST));
		parser.parseRequestData(rpc, reqData);

		String data = "";
		if (reqData != null) {
			data = JsonUtils.toJSON(reqData);
		}
		Log.e("+++++++reqData+++++++", "length=" + data.length());
		return postData(rpc, data);
	}
}
