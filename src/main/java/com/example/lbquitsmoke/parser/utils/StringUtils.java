/*
 * Holds a string check that treats null and empty alike.
 */
package com.example.lbquitsmoke.parser.utils;

public class StringUtils {
	/** null 或空字符串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
