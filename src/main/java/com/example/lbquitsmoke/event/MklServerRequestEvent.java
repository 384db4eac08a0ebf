/*
 * Holds a server request event's type string; ON_REQUEST and ON_REQUEST_END are the two values
 * defined here.
 */
package com.example.lbquitsmoke.event;

public class MklServerRequestEvent {

    public static final String ON_REQUEST = "onRequest";
    public static final String ON_REQUEST_END = "onRequestEnd";

    public String type;


    public MklServerRequestEvent(String type) {
        this.type = type;
    }

}
