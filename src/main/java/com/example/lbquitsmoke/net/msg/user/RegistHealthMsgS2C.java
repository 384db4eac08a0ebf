/*
 * Holds a reply with the status, plus score and healthIndexPercent kept as strings.
 */
package com.example.lbquitsmoke.net.msg.user;

public class RegistHealthMsgS2C {
// "msg":0,
//    "msginfo":"",
//    "score":"",
//    "healthIndexPercent":""

    public int msg;
    public String msginfo;
    public String score;
    public String healthIndexPercent;
}
