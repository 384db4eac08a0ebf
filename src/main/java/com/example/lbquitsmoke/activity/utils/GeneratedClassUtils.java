/*
 * Returns the AndroidAnnotations-generated subclass named with a trailing underscore, or the class
 * itself if no such class exists.
 */
package com.example.lbquitsmoke.activity.utils;

/**
 * 取得 AndroidAnnotations 生成的 X_ 类
 */
public class GeneratedClassUtils {
	public static Class<?> get(Class<?> cls) {
		try {
			return Class.forName(cls.getName() + "_");
		} catch (ClassNotFoundException e) {
			return cls;
		}
	}
}
