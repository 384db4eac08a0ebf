/*
 * Holds an app update reply with the version code, name, description and path as strings. Because
 * version_code is a String, comparing it with an installed version needs parsing first.
 */
package com.example.lbquitsmoke.net.msg.user;

public class UpdateAppS2C {

    //	    "msg":"",
//	    "msginfo":0,
//	    "version_code":"",
//		"version_name":"",
//        "version_describe":"",
//		"version_path":"",


    public int msg;
    public String msginfo;
    public String version_code;
    public String version_name;
    public String version_describe;
    public String version_path;
}
