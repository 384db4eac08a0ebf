package com.example.lbquitsmoke.net.msg.user.bean;

/**
 * Story entry; isPraise is the only boolean, and every count is a String.
 */
public class StopStoryBean {
	public String id;// 故事id
	public String title;//故事标题
	public String photoImg;// 照片地址
	public String nickName;// 创建用户的昵称
	public String shareNum;// 分享数量
	public String praiseNum;// 赞数量
	public boolean isPraise;// 是否已点赞
	public String createTime;// 创建时间如:刚刚、3分钟前、1小时前、10月8号
	public String readerNum;// 阅读人数
	public String imgUrl;// 图片url
}
