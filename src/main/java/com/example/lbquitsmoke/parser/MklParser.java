/*
 * Sends the data for named commands through a registered parser class and result class. A command
 * needs addParserCmd first; parseResponseData decodes the JSON text into the result class with
 * JsonUtils. If a parser class is set, it then passes that object to a new IParser instance and
 * returns that instance's result.
 */
package com.example.lbquitsmoke.parser;

import com.example.lbquitsmoke.parser.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class MklParser {
	class ParseInfo<T, V> {
		public ParseInfo(Class<T> cls, Class<V> resCls) {
			parseCls = cls;
			backDataCls = resCls;
		}

		public Class<T> parseCls;// 解析类
		public Class<V> backDataCls;// 成功后返回的类
		/**
		 * Holds the instance made by the latest parse call for this command; each later call
		 * replaces it.
		 */
		public T ins;
	}

	private Map<String, ParseInfo> map = new HashMap<String, ParseInfo>();

	/**
	 * 添加一条请求命令信息
	 * 
	 * @param cmd
	 * @param parser
	 */
	@SuppressWarnings({ "unchecked" })
	public <T, V> void addParserCmd(String cmd, Class<T> parser, Class<V> resCls) {
		// The first registration of a command wins, and a repeated cmd keeps its earlier classes.
		if (!map.containsKey(cmd)) {
			ParseInfo<T, V> info = new ParseInfo<T, V>(parser, resCls);
			map.put(cmd, info);
		}
	}

	/**
	 * 解析请求的数据
	 * 
	 * @param reqCmd
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public void parseRequestData(String reqCmd, Object data) {
		if (map.containsKey(reqCmd)) {
			ParseInfo info = map.get(reqCmd);
			// A new parser instance for every request, as parseResponseData makes for every answer.
			if (info.parseCls != null) {

				try {
					info.ins = info.parseCls.newInstance();
					((IParser) info.ins).parseRequestData(reqCmd, data);

				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析返回的数据，并返回对应数据
	 * 
	 * @param reqCmd
	 * @param data
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> Object parseResponseData(String reqCmd, String data) {
		Object o = null;
		if (map.containsKey(reqCmd)) {
			ParseInfo info = map.get(reqCmd);
			// Null or blank text decodes to null, and the parser below then receives null.
			o = JsonUtils.fromJson(data, info.backDataCls);
			if (info.parseCls != null) {
				try {
					info.ins = info.parseCls.newInstance();
				} catch (Exception e) {
					// If the parser cannot be created, the decoded object is dropped and null is
					// returned.
					e.printStackTrace();
					o = null;
					return o;
				}
				o = ((IParser) info.ins).parseResponseData(reqCmd, o);
			}
		} else {
			// Unregistered commands are decoded as plain Object, with no parser step.
			o = JsonUtils.fromJson(data, Object.class);
		}
		return o;
	}
}
