package com.example.lbquitsmoke.parser.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
	/**
	 * 将对象转换程json格式
	 * @param object
	 * @return
	 */
	public static final String toJSON( Object object ) {  
		// A null object gives an empty string, not the text "null".
		return(object==null? "" :JSON.toJSONString( object ) );

	}     
	 
	/**
	 * 将json字符转换成对象
	 * @param jsonStr
	 * @param clazz
	 * @return
	 */
	public static final <T> T fromJson(String jsonStr, Class<T> clazz) {    
	    // Null, empty or whitespace-only input returns null instead of reaching the parser.
	    return jsonStr!=null&&!"".equals(jsonStr.trim())?JSON.parseObject(jsonStr, clazz):null;        
	}    
}
