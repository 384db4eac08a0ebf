// Stand-in for the Weibo SDK: a fresh id for each shared web page.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() { return UUID.randomUUID().toString(); }
}
