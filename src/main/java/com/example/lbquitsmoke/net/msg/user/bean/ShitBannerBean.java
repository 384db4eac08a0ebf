/*
 * Holds one banner item's title, image address, status and creation time as strings.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

public class ShitBannerBean {
    public String title;
    public String img_url;
    public String status;
    public String create_time;
}
