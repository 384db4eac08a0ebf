/*
 * Holds an upload reply with hash and key strings and no msg status field.
 */
package com.example.lbquitsmoke.net.msg.user;

public class UploadImageMsgS2C {

    //    	 "hash":"",
//    	 "key":""

    public String hash;
    public String key;

}
