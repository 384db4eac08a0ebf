package com.example.lbquitsmoke.net.msg.user.bean;

/**
 * One article entry; id, time and terminal type are plain strings, none is parsed.
 */
public class MethodBean {
	public String id;// 文章id
	public String content;// 文章内容
	public String title;// 标题
	public String img_url;// 图片地址
	public String create_time;// 创建时间
	public String terminal_type;// 终端类型
}
