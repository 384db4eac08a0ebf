/*
 * Holds one post's title, status, content, author nickname, id and creation time as strings.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

public class ShitBean {
    public String title;//标题
    public String status;//状态
    public String content;//内容
    public String nickname;
    public String id;
    public String create_time;
}
