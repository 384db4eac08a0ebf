package com.example.lbquitsmoke.net.msg.user.bean;

/**
 * One message entry; the id, type and time are all strings, so compare them as text.
 */
public class MessageBean {
	public String id;// 编号
	public String nickName;// 发送方昵称
	public String createTime;// 创建时间
	public String content;// 内容
	public String imgUrl;// 图片url
	public String messageType;// 消息类型
	public String ridiculeId;// 顶踩帖子id
}
