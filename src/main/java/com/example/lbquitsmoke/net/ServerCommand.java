/*
 * Holds string constants naming the app's server endpoints and two local pages, with no methods
 * and no state beyond these fixed values. Most are bare paths that start with a slash and carry no
 * host, so the code sending a request must join them to a base address itself. Others are already
 * absolute, built by prefixing MklHttpClient.serverURL, and several of these end in a question
 * mark so a caller can append query parameters straight after it. The three /user/item entries
 * share one path and differ only in the type parameter: 1, 2 or 3.
 */
package com.example.lbquitsmoke.net;

import com.example.lbquitsmoke.net.http.MklHttpClient;

public class ServerCommand {

    /**
     * Unlike the server paths, this value and the next use the file scheme under android_asset, so
     * they point at HTML pages packaged with the app rather than at the server, and they do not
     * depend on serverURL.
     */
    public static final String LB_CHALLENGE = "file:///android_asset/rocket.html";
    /**
     * Like the challenge page above, this is a complete URL as written and needs no base address
     * put in front of it.
     */
    public static final String LB_ABOUT_LANBAI = "file:///android_asset/about.html";  // 关于蓝白


        // 用户登陆
    public static final String LB_LOGIN = "/user/login";

    // 发送短信
    public static final String LB_SEND_SMS = "/sms/send";

    // 注册
    public static final String LB_REGIST = "/user/regist";

    // 签到
    public static final String LB_SIGNIN = "/user/item?type=1";
    // 抽烟
    public static final String LB_SMOKE = "/user/item?type=2";
    // 惯性抑制
    public static final String LB_SUPPRESS = "/user/item?type=3";

    //是否注册了
    public static final String LB_ISREGIST = "/user/isRegist";

    //更新图片原用户头像得url
    public static final String LB_UPDATE_IMAGE_URL = "/image/updatePhotoImageUrl";

    // 获取图片token
    public static final String LB_GET_TOKEN = "/image/getQiniuToken";

    //戒烟方案的修改
    public static final String LB_UPDATE_PLAN = "/user/cgsmoke";

    //修改密码
    public static final String LB_UPDATE_PASSWORD = "/user/updatePwd";

    //周戒烟日志
     public static final String LB_WEEK_LOG = "/user/smokeweek";

    // 计算得分
    public static final String LB_CALCSCORE = "/user/calcScore";

    //点击宠物
    public static final String LB_CLICK_PET = "/user/clickPet";

    //肺活量
    public static final String LB_CAPCITITY = "/user/capctity";

    //查询用户等级
    public static final String LB_USERGRADE_UPDATE = "/user/findUserGrade";

    //好友PK
    public static final String LB_FRIEND_PK = "/user/friendpk";

    //附近PK
    public static final String LB_NEAR_PK = "/user/nearfriendpk";

    //查询戒烟方案历史列表
    public static final String LB_HISTORY_PLAN_LIST = "/user/findQuitSmokePlanHistory";

    //查询戒烟方案历史详情
    public static final String LB_HISTORY_PLAN_DETAIL = "/user/getDetailQuitSmokePlanHistory";

    //获取故事详情
    public static final String LB_STORY_INFO = "/user/info";

    // 点赞
    public static final String LB_STORY_ZAN = "/user/updateInspirationalStory";

    //首次动画的拼接
    public static final String LB_FIRST_ANNIMTION = MklHttpClient.serverURL + "/user/wavePattenHight?";

    // 奇葩说
    public static final String LB_SHIT = "/user/ridicule";

    // 获取奇葩说列表
    public static final String LB_SHIT_LIST = "/user/ridiculelist";

    //回复列表
    public static final String LB_SHITREPLAY_LIST = "/user/replyRidiculeList";

    //奇葩说回复
    public static final String LB_SHITREPLAY = "/user/replyRidicule";

    //会员的综合数据
    public static final String LB_MEMBER_TREE = MklHttpClient.serverURL + "/userCenter/index";

    //PK分享
    public static final String LB_PKSHARE = MklHttpClient.serverURL + "/user/sharePK?";

    //用户中心消息
    public static final String LB_USERCENTER_MESSAGE = "/userCenter/message";

    //职位信息
    public static final String LB_POSITION_INFO = "/user/work";

    //获取所有故事
    public static final String LB_ALLINSPIRATIONAL_STORYS = "/user/getAllInspirationalStorys";

    //首页运营数据
    public static final String LB_OPERATION_APP = MklHttpClient.serverURL + "/userCenter/getIndexOperation";
    
    //修改用户信息
    public static final String LB_USER_UPDATE = "/user/userupdate";

  //生命特征运营数据
    public static final String LB_OPERATION_CERATION = MklHttpClient.serverURL + "/userCenter/getVitalOperation";
    
    //故事详细页面
    public static final String LB_STORY_DETAIL = MklHttpClient.serverURL + "/user/getInspirationalStoryById";
    
    //故事详细页面分享
    public static final String LB_STORY_SHARE = MklHttpClient.serverURL + "/user/share_inspirationalStory";
    
    //修改用户信息
    public static final String LB_UPDATE_USERINFO = "/user/upDate";

    //版本更新
    public static final String LB_APP_VERSION = "/app/version";
    
    //分享生命特征
    public static final String LB_SHARE_VITALCAPACITY = MklHttpClient.serverURL + "/user/shareVitalCapacity?";
    
  //分享等级
    public static final String LB_SHARE_GRADE = MklHttpClient.serverURL + "/user/shareGrade?";
    
  //分享首页
    public static final String LB_SHARE_FIRST_PAGE = MklHttpClient.serverURL + "/user/shareIndex?";
         
   //进入报告的详情页面
    public static final String LB_REPORT_DETAIL = MklHttpClient.serverURL + "/user/toAppIndex";
    
   //报告的补签信息
    public static final String LB_FILL_DATA = MklHttpClient.serverURL + "/user/signForSupplement";

   //本周抽烟记录
    public static final String LB_SMOKE_RECODE = MklHttpClient.serverURL + "/user/smokeRecordOfWeek";
    
    //疾病的详情页面
    public static final String LB_DISEASE = MklHttpClient.serverURL + "/user/toDiseaseAnalysis?";
}
