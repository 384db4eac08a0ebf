/*
 * Keeps the signed-in user's profile, health figures, plan settings and UI flags in one private
 * SharedPreferences file named "mkl", and reads them back through static save and get methods. The
 * two bulk methods copy a whole login or registration response into the file. The smaller setters
 * then overwrite single keys, and the getters read whichever value was written last by either
 * path. Every method opens the file afresh and commits before returning, so no instance or setup
 * call is needed. Many getters also copy what they read into a matching static field, so that
 * field holds the last value read, not the last value saved.
 */
package com.example.lbquitsmoke.db.save.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lbquitsmoke.net.msg.user.LoginMsgS2C;
import com.example.lbquitsmoke.net.msg.user.RegistMsgS2C;

/**
 * 保存用户数据
 * user_id	用户编号
 * reg_mobile	注册手机
 * nick_name	昵称
 * sex	性别
 * birth_date	出生日期
 * profession	职业
 * smoke_time	吸烟年限
 * smoke_day_num	吸烟量
 * hope_smoke_day_num	每日期望吸烟数
 * grade	等级
 * create_time	创建时间
 * last_login_time	最后访问时间
 * photo_img	头像
 */
public class SaveUserInfo {
    /**
     * The static fields from here down are set only by their getters; no save method updates them.
     * For example, after saveGrade(ctx, "3") the field grade keeps its old value until getGrade is
     * called again.
     */
    public static int percent;
    public static String hope_smoke_day_num;
    public static String health_index;
    public static String health_index_max;
    public static String vital_capacity;
    public static String lung_capacity;
    public static String index_desc;
    public static String coronary_heart_disease_desc;
    public static String respiratory_disease_desc;
    public static String vital_capacity_max;
    public static String vital_capacity_desc;
    public static String grade;
    public static String respiratory_disease;
    public static String disgusting_retch;
    public static String create_time;
    public static String coronary_heart_disease;
    public static String rate_of_lung_cancer;
    public static String chest_tightness_weak;
    public static String mucousy;
    public static String quit_smoke_score;

    /**
     * Holds the value getUpdateUserDate last read, or "" if nothing had been stored under that
     * key.
     */
    public static String updateUserDate;
    public static String clickPetCountNum;
    /**
     * Boxed Boolean that stays null until getClickPetAddDataBo runs, so unboxing it before then
     * throws NullPointerException.
     */
    public static Boolean clickPetAddDataBoo;

    /**
     * These fields match the string keys of the same spelling and are filled only by their
     * getters.
     */
    public static String CurrentSuppressTime;

    public static String CurrentSuppressNumSum;

    public static String CurrentSmokeNumSum;

    public static String currentTime;

    public static String todaySmokeNum;

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(Context context, LoginMsgS2C loginMsgS2C){
        // Opens the file in MODE_PRIVATE under the same name every method in this class uses, so
        // keys written here are the ones the single-key getters below read.
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // All puts go into one editor, and none of them reaches the file until the commit at the
        // end of the method.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A null field in the message removes the key rather than storing null, so the matching
        // getter then returns its default, for instance "" for user_id.
        editor.putString("user_id", loginMsgS2C.user_id);

        editor.putString("reg_mobile", loginMsgS2C.reg_mobile);

        editor.putString("nick_name", loginMsgS2C.nick_name);

        editor.putString("sex", loginMsgS2C.sex);

        editor.putString("birth_date", loginMsgS2C.birth_date);

        editor.putString("profession", loginMsgS2C.profession);

        // Unlike saveUserRegistInfo, this path writes no smoke_day_num, so a value left by an
        // earlier registration survives a login unchanged.
        editor.putString("smoke_time", loginMsgS2C.smoke_time);

        // saveSmokeNum rewrites the same key and getSmokeNum reads it, so the login value lasts
        // only until the user sets a new one.
        editor.putString("hope_smoke_day_num", loginMsgS2C.hope_smoke_day_num);

        editor.putString("grade", loginMsgS2C.grade);

        editor.putString("create_time", loginMsgS2C.create_time);

        editor.putString("last_login_time", loginMsgS2C.last_login_time);

        editor.putString("photo_img", loginMsgS2C.photo_img);

        editor.putString("update_time", loginMsgS2C.update_time);

        // Stored as an int because getPercent reads it with getInt; writing this key with another
        // type would make that read throw ClassCastException.
        editor.putInt("percent", loginMsgS2C.percent);

        // vital_capacity is also written by saveChallageNum and read by both getCapacity and
        // getChallageNum.
        editor.putString("vital_capacity", loginMsgS2C.vital_capacity);

        // lung_capacity is also written by saveLungChallageNum and read by getLungCapacity.
        editor.putString("lung_capacity", loginMsgS2C.lung_capacity);

        editor.putString("vital_capacity_desc", loginMsgS2C.vital_capacity_desc);

        editor.putString("respiratory_disease_desc", loginMsgS2C.respiratory_disease_desc);

        editor.putString("coronary_heart_disease_desc", loginMsgS2C.coronary_heart_disease_desc);

        editor.putString("index_desc", loginMsgS2C.index_desc);

        editor.putString("vital_capacity_max", loginMsgS2C.vital_capacity_max);

        // health_index is also written by setHealth, so a local change holds until the next bulk
        // save replaces it.
        editor.putString("health_index", loginMsgS2C.health_index);

        editor.putString("health_index_max", loginMsgS2C.health_index_max);

        editor.putString("respiratory_disease", loginMsgS2C.respiratory_disease);

        editor.putString("mucousy", loginMsgS2C.mucousy);

        editor.putString("chest_tightness_weak", loginMsgS2C.chest_tightness_weak);

        editor.putString("disgusting_retch", loginMsgS2C.disgusting_retch);

        editor.putString("coronary_heart_disease", loginMsgS2C.coronary_heart_disease);

        editor.putString("rate_of_lung_cancer", loginMsgS2C.rate_of_lung_cancer);

        // Stored as a String, and getSmokeScore returns it without converting it to a number.
        editor.putString("quit_smoke_score", loginMsgS2C.quit_smoke_score);

        editor.putString("reduce_smoke_count", loginMsgS2C.reduce_smoke_count);//减吸团数

        editor.putString("smoke_type", loginMsgS2C.smoke_type);

        // This key and plan_end_time are also written on their own by saveSmokePlanStartTime and
        // saveSmokeEndTime.
        editor.putString("smoke_plan_start_time", loginMsgS2C.smoke_plan_start_time);

        editor.putString("plan_end_time", loginMsgS2C.plan_end_time);

        // The int goes under "suppressNum", the key that saveSuppressNum and getSuppressNum use,
        // so a login replaces any locally kept value with the server's.
        editor.putInt("suppressNum", loginMsgS2C.suppression_smoke);//克制吸烟的参数

        // The server's smoke_num is stored under "my_num", the key that saveMyNum and getMyNum
        // share.
        editor.putString("my_num", loginMsgS2C.smoke_num);//每天吸烟量

        // commit, unlike apply, writes to storage before returning, so if the write succeeds every
        // value above is on disk when this method ends.
        editor.commit();
    }

    /**
     * 注册时保存用户信息(与登录的不一样)
     * @param context
     * @param registMsgS2C
     */
    public static void saveUserRegistInfo(Context context, RegistMsgS2C registMsgS2C){
        // Uses the same file and nearly the same keys as saveUserInfo, so whichever of the two ran
        // last decides the stored profile.
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("user_id", registMsgS2C.user_id);

        editor.putString("reg_mobile", registMsgS2C.reg_mobile);

        editor.putString("nick_name", registMsgS2C.nick_name);

        editor.putString("sex", registMsgS2C.sex);

        editor.putString("birth_date", registMsgS2C.birth_date);

        editor.putString("profession", registMsgS2C.profession);

        editor.putString("smoke_time", registMsgS2C.smoke_time);

        // Only this registration path writes smoke_day_num, taking it from the message field
        // smoke_today_num.
        editor.putString("smoke_day_num", registMsgS2C.smoke_today_num);

        editor.putString("hope_smoke_day_num", registMsgS2C.hope_smoke_day_num);

        editor.putString("grade", registMsgS2C.grade);

        editor.putString("create_time", registMsgS2C.create_time);

        editor.putString("last_login_time", registMsgS2C.last_login_time);

        editor.putString("photo_img", registMsgS2C.photo_img);

        editor.putString("update_time", registMsgS2C.update_time);

        // Kept as putInt, like the login path, so getPercent's getInt can still read it.
        editor.putInt("percent", registMsgS2C.percent);

        editor.putString("vital_capacity", registMsgS2C.vital_capacity);

        editor.putString("lung_capacity", registMsgS2C.lung_capacity);

        editor.putString("vital_capacity_desc", registMsgS2C.vital_capacity_desc);

        editor.putString("respiratory_disease_desc", registMsgS2C.respiratory_disease_desc);

        editor.putString("coronary_heart_disease_desc", registMsgS2C.coronary_heart_disease_desc);

        editor.putString("index_desc", registMsgS2C.index_desc);

        editor.putString("vital_capacity_max", registMsgS2C.vital_capacity_max);

        editor.putString("health_index", registMsgS2C.health_index);

        editor.putString("health_index_max", registMsgS2C.health_index_max);

        editor.putString("respiratory_disease", registMsgS2C.respiratory_disease);

        editor.putString("mucousy", registMsgS2C.mucousy);

        editor.putString("chest_tightness_weak", registMsgS2C.chest_tightness_weak);

        editor.putString("disgusting_retch", registMsgS2C.disgusting_retch);

        editor.putString("coronary_heart_disease", registMsgS2C.coronary_heart_disease);

        editor.putString("rate_of_lung_cancer", registMsgS2C.rate_of_lung_cancer);

        editor.putString("quit_smoke_score", registMsgS2C.quit_smoke_score);

        editor.putString("reduce_smoke_count", registMsgS2C.reduce_smoke_count);//减吸团数

        editor.putString("smoke_type", registMsgS2C.smoke_type);

        editor.putString("smoke_plan_start_time", registMsgS2C.smoke_plan_start_time);

        editor.putString("plan_end_time", registMsgS2C.plan_end_time);

        // Registration also resets the int "suppressNum" key, the same key the login path and
        // saveSuppressNum write.
        editor.putInt("suppressNum", registMsgS2C.suppression_smoke);//克制吸烟的参数

        editor.putString("my_num", registMsgS2C.smoke_num);//每天吸烟量


        // If the method throws before this point, for example when registMsgS2C is null, nothing
        // is committed and the editor's pending changes are dropped.
        editor.commit();
    }


    // 记录当前更新记录日期
    public static void saveUpdateUserDate(Context context, String saveUpdate){
        // Stored under "updateUserDate", a key separate from the "update_time" string written by
        // the bulk saves and from the boolean "updateTimeBoo".
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("updateUserDate", saveUpdate);
        editor.commit();
    }

    // 记录当前更新记录日期
    public static String getUpdateUserDate(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved, and copies the result into the static
        // updateUserDate.
        updateUserDate = sharedPreferences.getString("updateUserDate", "");
        return updateUserDate;
    }


    //点击宠物数量
    public static void clickPetCount(Context context, String clickPetCount){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count is kept as a String, and nothing here checks that it is numeric, so callers do
        // their own conversion.
        editor.putString("clickPetCountNum", clickPetCount);
        editor.commit();
    }

    //点击宠物数量
    public static String getClickPetCount(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" rather than "0" before the first save, so a caller that parses the result
        // must handle the empty case.
        clickPetCountNum = sharedPreferences.getString("clickPetCountNum", "");
        return clickPetCountNum;
    }


    //点击宠物增加数据标识
    public static void saveClickPetAddDataBoo(Context context, Boolean clickPetCount){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The parameter is a boxed Boolean while putBoolean takes a primitive, so passing null
        // throws NullPointerException during unboxing here.
        editor.putBoolean("clickPetAddDataBoo", clickPetCount);
        editor.commit();
    }

    //点击宠物增加数据标识
    public static Boolean getClickPetAddDataBo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Defaults to true, so the flag reads as set until saveClickPetAddDataBoo stores false.
        clickPetAddDataBoo = sharedPreferences.getBoolean("clickPetAddDataBoo", true);
        return clickPetAddDataBoo;
    }

    //当前时间
    public static void saveCurrentTime(Context context, String saveCurrentTime){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Kept under "currentTime", a different key from the "date_time" used by saveDateTime, so
        // the two time values never overwrite each other.
        editor.putString("currentTime", saveCurrentTime);
        editor.commit();
    }

    //当前时间
    public static String getCurrentTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" before the first save and caches the result in the static currentTime.
        currentTime = sharedPreferences.getString("currentTime", "");
        return currentTime;
    }


    //最后一次点击克制时间
    public static void saveCurrentSuppressTime(Context context, String saveCurrentSuppressTime){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is capitalised as "CurrentSuppressTime"; keys are case-sensitive, so readers
        // must use exactly this spelling.
        editor.putString("CurrentSuppressTime", saveCurrentSuppressTime);
        editor.commit();
    }

    //最后一次点击克制时间
    public static String getCurrentSuppressTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" before the first save.
        CurrentSuppressTime = sharedPreferences.getString("CurrentSuppressTime", "");
        return CurrentSuppressTime;
    }

    //最后一次点击克制数量
    public static void saveCurrentSuppressNumSum(Context context, String CurrentSuppressNumSum){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The parameter has the same name as the static field and shadows it, so only the
        // preferences entry changes and the static CurrentSuppressNumSum stays as it was.
        editor.putString("CurrentSuppressNumSum", CurrentSuppressNumSum);
        editor.commit();
    }

    //最后一次点击克制数量
    public static String getCurrentSuppressNumSum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // This string key is separate from the int key "todaySuppressNumSum" further down, and
        // each must be read with its own getter because the types differ.
        CurrentSuppressNumSum = sharedPreferences.getString("CurrentSuppressNumSum", "");
        return CurrentSuppressNumSum;
    }

    //最后一次记录吸烟数量
    public static void saveCurrentSmokeNumSum(Context context, String CurrentSmokeNumSum){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The parameter again shadows the static field of the same name, so only the stored value
        // changes.
        editor.putString("CurrentSmokeNumSum", CurrentSmokeNumSum);
        editor.commit();
    }

    //最后一次记录吸烟数量
    public static String getCurrentSmokeNumSum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" before the first save.
        CurrentSmokeNumSum = sharedPreferences.getString("CurrentSmokeNumSum", "");
        return CurrentSmokeNumSum;
    }

    /**
     * 获取百分比
     * @param context
     * @return
     */
    public static int getPercent(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns 0 until a login or registration has stored percent. For example, after a login
        // carrying percent 40 this returns 40 and sets the static percent to 40.
        percent = sharedPreferences.getInt("percent", 0);
        return percent;
    }

    /**
     * 获取注册时间
     * @param context
     * @return
     */
    public static String getRegistTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // create_time is written only by the two bulk saves, so "" here means neither has run
        // since the data was cleared.
        create_time = sharedPreferences.getString("create_time", "");
        return create_time;
    }

    /**
     * 获取当前的积分
     * @param context
     * @return
     */
    public static String getSmokeScore(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns the score as a String, or "" before any bulk save.
        quit_smoke_score = sharedPreferences.getString("quit_smoke_score", "");
        return quit_smoke_score;
    }

    /**
     * 获取粘液是否正常
     * @param context
     * @return
     */
    public static String getMucousy(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl",Context.MODE_PRIVATE);
        // The health getters from here through getCapacityMax read keys filled by the bulk saves.
        // Only vital_capacity, lung_capacity and health_index also have their own setters.
        mucousy = sharedPreferences.getString("mucousy", "");
        return mucousy;
    }

    /**
     * 获取个人昵称
     * @param context
     * @return
     */
    public static String getNickName(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Unlike most getters, this one does not cache into a static field; it reads the file on
        // every call.
        return sharedPreferences.getString("nick_name", "");
    }


    /**
     * 保存个人昵称
     * @param context
     */
    public static void saveNickName(Context context, String nickName){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Replaces the nickname stored by a bulk save; the next login or registration save
        // overwrites it again with the server's value.
        editor.putString("nick_name", nickName);

        editor.commit();
    }


    /**
     * 获职业
     * @param context
     * @return
     */
    public static String getProfession(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads without caching and returns "" when no bulk save has stored a profession.
        return sharedPreferences.getString("profession", "");
    }

    /**
     * 获取胸闷状况
     * @param context
     * @return
     */
    public static String getTightNessWeek(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads the chest_tightness_weak key, which only the two bulk saves write.
        chest_tightness_weak = sharedPreferences.getString("chest_tightness_weak", "");
        return chest_tightness_weak;
    }

    /**
     * 获取恶心干呕
     * @param context
     * @return
     */
    public static String getDisgustingRetch(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" until a bulk save has stored disgusting_retch.
        disgusting_retch = sharedPreferences.getString("disgusting_retch", "");
        return disgusting_retch;
    }


    /**
     * 获取呼吸道是否正常
     * @param context
     * @return
     */
    public static String getRespiratoryDisease(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Caches the stored string in the static respiratory_disease field before returning it.
        respiratory_disease = sharedPreferences.getString("respiratory_disease", "");
        return respiratory_disease;
    }

    /**
     * 获取心脏病患病率
     * @param context
     * @return
     */
    public static String getCoronaryHeartDisease(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns the coronary_heart_disease string as stored, without parsing it into a number.
        coronary_heart_disease = sharedPreferences.getString("coronary_heart_disease", "");
        return coronary_heart_disease;
    }

    /**
     * 肺癌患病率
     * @param context
     * @return
     */
    public static String getRateOfLungCancer(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" until a bulk save has stored rate_of_lung_cancer.
        rate_of_lung_cancer = sharedPreferences.getString("rate_of_lung_cancer", "");
        return rate_of_lung_cancer;
    }

    /**
     * 获取用户等级
     * @param context
     * @return
     */
    public static String getGrade(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Refreshes the static grade field, which is the only way that field picks up a value
        // written by saveGrade.
        grade = sharedPreferences.getString("grade", "");
        return grade;
    }

    /**
     * 保存用户等级
     * @param context
     */
    public static void saveGrade(Context context, String grade){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Leaves the static grade field alone; call getGrade afterwards if that field must reflect
        // this value.
        editor.putString("grade", grade);

        editor.commit();
    }

    /**
     * 获取肺活量
     * @param context
     * @return
     */
    public static String getCapacity(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads the same vital_capacity key as getChallageNum, so both return the same value, but
        // only this one updates the static field.
        vital_capacity = sharedPreferences.getString("vital_capacity", "");
        return vital_capacity;
    }

    /**
     * 肺容量
     * @param context
     * @return
     */
    public static String getLungCapacity(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads lung_capacity, which comes from a bulk save or from saveLungChallageNum, whichever
        // ran last.
        lung_capacity = sharedPreferences.getString("lung_capacity", "");
        return lung_capacity;
    }

    /**
     * 标题描述
     * @param context
     * @return
     */
    public static String getIndexDesc(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // index_desc is written only by the two bulk saves, so it changes only on the next login
        // or registration save.
        index_desc = sharedPreferences.getString("index_desc", "");
        return index_desc;
    }

    /**
     * 冠心病描述
     * @param context
     * @return
     */
    public static String getCoronaryHeartDiseaseDesc(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Caches the stored description in the static coronary_heart_disease_desc field.
        coronary_heart_disease_desc = sharedPreferences.getString("coronary_heart_disease_desc", "");
        return coronary_heart_disease_desc;
    }

    /**
     * 呼吸道描述
     * @param context
     * @return
     */
    public static String getRespiratoryDiseaseDesc(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" until a bulk save has stored respiratory_disease_desc.
        respiratory_disease_desc = sharedPreferences.getString("respiratory_disease_desc", "");
        return respiratory_disease_desc;
    }

    /**
     * 容量描述
     * @param context
     * @return
     */
    public static String getVitalCapacityDesc(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads vital_capacity_desc; saveChallageNum changes only vital_capacity, so this
        // description is left as it was.
        vital_capacity_desc = sharedPreferences.getString("vital_capacity_desc", "");
        return vital_capacity_desc;
    }

    /**
     * 容量最大值
     * @param context
     * @return
     */
    public static String getCapacityMax(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // This class has no setter for vital_capacity_max; only the bulk saves fill it.
        vital_capacity_max = sharedPreferences.getString("vital_capacity_max", "");
        return vital_capacity_max;
    }

    /**
     * 今日吸烟数量
     * @param context
     */
    public static void saveTodaySmokeNum(Context context,String smokeNum){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // todaySmokeNum is written only here, never by the bulk saves.
        editor.putString("todaySmokeNum", smokeNum);
        editor.commit();
    }

    /**
     * 今日吸烟数量
     * @param context
     * @return
     */
    public static String getTodaySmokeNum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Defaults to "0" rather than "", so a fresh install returns "0", which parses to 0
        // without a special case.
        todaySmokeNum = sharedPreferences.getString("todaySmokeNum", "0");
        return todaySmokeNum;
    }

    /**
     * 保存期望吸烟数量
     * @param context
     */
    public static void saveSmokeNum(Context context,String smokeNum){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes hope_smoke_day_num, the key both bulk saves also fill, so this local value lasts
        // until the next login or registration save.
        editor.putString("hope_smoke_day_num", smokeNum);
        editor.commit();
    }

    /**
     * 获取期望吸烟数
     * @param context
     * @return
     */
    public static String getSmokeNum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" when never saved and caches the result in the static hope_smoke_day_num.
        hope_smoke_day_num = sharedPreferences.getString("hope_smoke_day_num", "");
        return hope_smoke_day_num;
    }

    /**
     * 获取健康指数
     * @param context
     * @return
     */
    public static String getHealth(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        health_index = sharedPreferences.getString("health_index", "");
        return health_index;
    }

    /**
     * 设置健康指数
     * @param context
     * @param health
     */
    public static void setHealth(Context context,String health){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Shares the health_index key with the bulk saves; the static health_index field is not
        // updated here.
        editor.putString("health_index", health);
        editor.commit();
    }

    /**
     * 获取健康指数最大值
     * @param context
     * @return
     */
    public static String getHealthMax(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // health_index_max has no setter in this class and is filled only by the bulk saves.
        health_index_max = sharedPreferences.getString("health_index_max", "");
        return health_index_max;
    }

    /**
     * 返回用户id
     * @param context
     * @return
     */
    public static String getUserId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" when no user id is stored, for example before the first login or when the
        // message carried a null user_id.
        return sharedPreferences.getString("user_id", "");
    }


    /**
     * 保存当前时间
     * @param context
     * @param time
     */
    public static void saveDateTime(Context context, String time){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under "date_time", which is separate from the "currentTime" key.
        editor.putString("date_time", time);
        editor.commit();
    }

    /**
     * 获取当前时间
     * @param context
     * @return
     */
    public static String getDateTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads without caching and returns "" before the first save.
        return sharedPreferences.getString("date_time", "");
    }

    /**
     * 保存抑制吸烟
     * @param context
     */
    public static void saveSuppressNum(Context context, int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Writes the same int key that the bulk saves fill from suppression_smoke, so the value
        // stays an int and getSuppressNum's getInt can read it.
        editor.putInt("suppressNum", num);

        editor.commit();
    }

    /**
     * 获取抑制吸烟值
     * @param context
     * @return
     */
    public static int getSuppressNum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns 0 when neither this setter nor a bulk save has stored a value.
        return sharedPreferences.getInt("suppressNum", 0);
    }

    /*
     * 当日点击记录克制吸烟数量总数
     */
    public static void saveTodaySuppressNumSum(Context context,int num){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stored as an int under "todaySuppressNumSum", separate from the string key
        // "CurrentSuppressNumSum".
        editor.putInt("todaySuppressNumSum", num);

        editor.commit();
    }


    /**
     * Reads the int stored by saveTodaySuppressNumSum and returns 0 before the first save; nothing
     * in this class resets it.
     */
    public static int getTodaySuppressNumSum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("todaySuppressNumSum", 0);
    }


    /**
     * 保存我的吸烟数量
     * @param context
     */
    public static void saveMyNum(Context context, String myNum){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // "my_num" is also filled from smoke_num by both bulk saves, so this value lasts only
        // until the next one.
        editor.putString("my_num", myNum);

        editor.commit();
    }

    /**
     * 获取我的吸烟数量
     * @param context
     */
    public static String getMyNum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" before any save, unlike getTodaySmokeNum, which returns "0".
        return sharedPreferences.getString("my_num", "");
    }

    /**
     * 保存我的计劃吸烟数量分数
     * @param context
     */
    public static void saveMyNumScroe(Context context, String num){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The key is spelled "my_num_scroe", and getMyNumScroe uses the same spelling; the two
        // must change together.
        editor.putString("my_num_scroe", num);

        editor.commit();
    }

    /**
     * 获取我的计劃吸烟数量分数
     * @param context
     */
    public static String getMyNumScroe(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" before the first save.
        return sharedPreferences.getString("my_num_scroe", "");
    }

    /**
     * 保存肺活量
     * @param context
     */
    public static void saveChallageNum(Context context, String num){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Writes vital_capacity, the key that getCapacity and getChallageNum both read.
        editor.putString("vital_capacity", num);

        editor.commit();
    }

    /**
     * 保存肺容量
     * @param context
     */
    public static void saveLungChallageNum(Context context, String num){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Writes lung_capacity, which getLungCapacity reads.
        editor.putString("lung_capacity", num);

        editor.commit();
    }

    /**
     * 获取肺活量
     * @param context
     */
    public static String getChallageNum(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads the same key as getCapacity but leaves the static vital_capacity field untouched.
        return sharedPreferences.getString("vital_capacity", "");
    }


    /**
     * 保存登录状态
     * @param context
     * @param loginBoo
     */
    public static void saveLoginBoo(Context context, boolean loginBoo){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The bulk saves never write this flag, so it changes only through this method.
        editor.putBoolean("loginBoo", loginBoo);

        editor.commit();
    }

    /**
     * 获取登录状态
     * @param context
     * @return
     */
    public static boolean getLoginBoo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as not logged in.
        return sharedPreferences.getBoolean("loginBoo", false);
    }

    /**
     * 保存用户是否已经引导界面
     * @param context
     * @param loginBoo
     */
    public static void saveGuidBoo(Context context, boolean loginBoo){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The parameter is named loginBoo but is stored under "guidBoo", separate from the login
        // flag.
        editor.putBoolean("guidBoo", loginBoo);

        editor.commit();
    }

    /**
     * 获取用户是否已经引导界面
     * @param context
     * @return
     */
    public static boolean getGuidBoo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Defaults to false, so the flag reads as unset until saveGuidBoo stores true.
        return sharedPreferences.getBoolean("guidBoo", false);
    }

    /**
     * 保存是否显示对话框
     * @param context
     * @param showDalogBoo
     */
    public static void saveShowDialogBoo(Context context, boolean showDalogBoo){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The parameter is stored under the key "showDialogBoo".
        editor.putBoolean("showDialogBoo", showDalogBoo);

        editor.commit();
    }

    /**
     * 获取是否显示对话框
     * @param context
     * @return
     */
    public static boolean getShowDialogBoo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Defaults to true, so the dialog flag reads as on until false is saved.
        return sharedPreferences.getBoolean("showDialogBoo", true);
    }


    /**
     * 保存是否显示退出对话框
     * @param context
     * @param showDalogBoo
     */
    public static void saveShowQuitDialogBoo(Context context, boolean showDalogBoo){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Uses its own key, so it is independent of "showDialogBoo".
        editor.putBoolean("showQuitDialogBoo", showDalogBoo);

        editor.commit();
    }

    /**
     * 获取是否显示退出对话框
     * @param context
     * @return
     */
    public static boolean getShowQuitDialogBoo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Also defaults to true when nothing has been saved.
        return sharedPreferences.getBoolean("showQuitDialogBoo", true);
    }

    /**
     * 保存创建头像是否正在使用
     * @param context
     */
    public static void savePhotoImageCreate(Context context, String state){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // "photo_img_create" is a separate key from "photo_img", so saving a state here leaves the
        // stored image value as it was.
        editor.putString("photo_img_create", state);

        editor.commit();
    }


    /**
     * 获取创建头像是否正在使用
     * @param context
     * @return
     */
    public static String getPhotoImageCreate(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" before the first save.
        return sharedPreferences.getString("photo_img_create", "");
    }

    /**
     * 获取头像地址
     * @param context
     * @return
     */
    public static String getPhotoImage(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // photo_img comes from a bulk save or from savePhotoImage, whichever ran last.
        return sharedPreferences.getString("photo_img", "");
    }

    /**
     * 保存创建的头像地址
     * @param context
     * @param img
     */
    public static void savePhotoImage(Context context, String img){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Overwrites the photo_img value that a bulk save stored.
        editor.putString("photo_img", img);

        editor.commit();
    }

    /**
     * 保存戒烟类型
     * @param context
     * @param counseltype
     */
    public static void saveSmokeType(Context context, String counseltype){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // smoke_type is shared with both bulk saves, which replace this value on the next login or
        // registration save.
        editor.putString("smoke_type", counseltype);

        editor.commit();
    }

    /**
     * 获取戒烟类型
     * @param context
     * @return
     */
    public static String getSmokeType(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" when no type has been stored.
        return sharedPreferences.getString("smoke_type", "");
    }

    /**
     * 保存戒烟的开始时间
     * @param context
     * @param starttime
     */
    public static void saveSmokePlanStartTime(Context context,String starttime){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Shares the smoke_plan_start_time key with the bulk saves.
        editor.putString("smoke_plan_start_time", starttime);

        editor.commit();
    }

    /**
     * 戒烟开始时间
     * @param context
     * @return
     */
    public static String getSmokePlanStartTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Returns "" before any plan start time is stored.
        return sharedPreferences.getString("smoke_plan_start_time", "");
    }

    /**
     * 保存戒烟结束时间
     * @param context
     * @param endtime
     */
    public static void saveSmokeEndTime(Context context,String endtime){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Writes plan_end_time, the same key the bulk saves fill.
        editor.putString("plan_end_time", endtime);

        editor.commit();
    }

    /**
     * 获取戒烟结束时间
     * @param context
     * @return
     */
    public static String getSmokeEndTimeCreate(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Reads plan_end_time and returns "" when it is absent.
        return sharedPreferences.getString("plan_end_time", "");
    }



    /**
     * 保存更新时间状态
     * @param context
     * @param loginBoo
     */
    public static void saveUpdateTime(Context context, boolean loginBoo){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stored as the boolean "updateTimeBoo", which is distinct from the "update_time" string
        // that the bulk saves write.
        editor.putBoolean("updateTimeBoo", loginBoo);

        editor.commit();
    }

    /**
     * 获取更新时间状态
     * @param context
     * @return
     */
    public static boolean getUpdateTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
        // Defaults to true, so the flag reads as set until saveUpdateTime stores false.
        return sharedPreferences.getBoolean("updateTimeBoo", true);
    }
}
