/*
 * Holds a lung-capacity challenge reply: numeric msg status, message text, and the description,
 * score and capacity carried as strings.
 */
package com.example.lbquitsmoke.net.msg.user;

public class ChallengeCapacityMsgS2C {
//   	   "msg":0,
//   	   "msginfo":"",
//       "discription":"" //肺能力描述
//	   "vital_capacity":""
//	   "vital_score":""  分数
//       "history_max_vitalsign":[]

        public int msg;
        public String msginfo;
        public String discription;
        public String vital_score;
        public String vital_capacity;

}
