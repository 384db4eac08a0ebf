/*
 * Holds a paged reply of MethodBean entries, with user_grade, smoke_not_day and nickname kept as
 * strings.
 */
package com.example.lbquitsmoke.net.msg.user;

import com.example.lbquitsmoke.net.msg.user.bean.MethodBean;

import java.util.ArrayList;

public class StoryInfoMsgS2C {

    //			"msg":"",
//	"msginfo":"",
//	"curr_page":""
//	"user_grade":"",
//	"smoke_not_day":"",
//	"nickname":"",
//	"information_list":[]

    public int msg;
    public String msginfo;

    /**
     * curr_page is a string, so finding the next page requires parsing it.
     */
    public String curr_page;
    //获取年级
    public String user_grade;
    //断烟时长
    public String smoke_not_day;
    //昵称
    public String nickname;
    //列表
    public ArrayList<MethodBean> information_list;


}
