/*
 * Holds one reply's author image, nickname, content and creation time as strings.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

public class ShitReplayBean {
    public String img_url;
    public String nickname;
    public String content;
    public String create_time;
}
