/*
 * Keeps registration and quit-smoking profile values as strings in one private SharedPreferences
 * file named "mkl", with one static setter and getter per key. Each setter opens the file, writes
 * one key through an editor and commits it. Each getter reads the same key back, with an empty
 * string as the default. The class holds no state of its own; the shared file is what links calls,
 * so a getter sees a value only after its setter has run. Only the password setter changes its
 * input, passing it through ToolUtils.MD5 before storing it.
 */
package com.example.lbquitsmoke.db.save.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lbquitsmoke.activity.utils.ToolUtils;

public class SaveRegistInfo {
	
	
	/**
	 * commit() writes to disk before it returns, so the value is stored once the setter finishes.
	 * Passing null to putString removes the key, and the matching getter then falls back to the
	 * empty string.
	 */
	public static void setNlontitude(Context context,String nlontitude) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("nlontitude", nlontitude);
		editor.commit();
	}
	
	/**
	 * Returns "" both when the key was never written and when it was removed, so callers cannot
	 * tell an unset value from one stored as empty.
	 */
	public static String getNlontitude(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("nlontitude", "");
	}
	
	public static void setNlatitude(Context context,String nlatitude) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("nlatitude", nlatitude);
		editor.commit();
	}
	
	public static String getNlatitude(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("nlatitude", "");
	}
	
	public static void setParty_channel(Context context, String party_channel) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("party_channel", party_channel);
		editor.commit();
	}
	
	public static String getParty_channel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("party_channel", "");
	}
	
	
	
	
	/**
	 * The key is "Party_code" with a capital P, unlike the lowercase keys elsewhere.
	 * SharedPreferences keys are case-sensitive, so any other reader of this file must match that
	 * spelling exactly.
	 */
	public static void setParty_code(Context context, String Party_code) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Party_code", Party_code);
		editor.commit();
	}
	
	public static String getParty_code(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("Party_code", "");
	}
	
	
	public static void setSmoke_flag(Context context, String smoke_flag) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("smoke_flag", smoke_flag);
		editor.commit();
	}
	
	public static String getSmoke_flag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("smoke_flag", "");
	}
	
	/**
	 * Numeric targets are stored as plain strings, so callers parse them themselves. An unset
	 * value comes back as "", and Integer.parseInt("") would throw NumberFormatException.
	 */
	public static void setSmoke_day_num_target(Context context, String smoke_day_num_target) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("smoke_day_num_target", smoke_day_num_target);
		editor.commit();
	}
	
	public static String getSmoke_day_num_target(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("smoke_day_num_target", "");
	}
	
	
	/**
	 * Like the daily target, the count is a string with no validation. For example, "20" is stored
	 * and returned unchanged, and parsing it is up to the reader.
	 */
	public static void setSmoke_day_num(Context context, String smoke_day_num) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("smoke_day_num", smoke_day_num);
		editor.commit();
	}
	
	public static String getSmoke_day_num(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("smoke_day_num", "");
	}
	
	
	public static void setSmoke_time(Context context, String smoke_time) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("smoke_time", smoke_time);
		editor.commit();
	}
	
	public static String getSmoke_time(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("smoke_time", "");
	}
	
	public static void setReg_mobile(Context context, String reg_mobile) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("reg_mobile", reg_mobile);
		editor.commit();
	}

	public static String getReg_mobile(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("reg_mobile", "");
	}
	
	
	
	/**
	 * The setter's name has an extra R, but it writes "proving_code", the same key getProving_code
	 * reads, so the pair still round-trips.
	 */
	public static void setRProving_code(Context context, String proving_code) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("proving_code", proving_code);
		editor.commit();
	}
	
	public static String getProving_code(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("proving_code", "");
	}
	
	
	
	/**
	 * The stored value is ToolUtils.MD5(userPassword), not the text typed in. A check against
	 * getUserPassword must pass the input through the same call before comparing.
	 */
	public static void setUserPassword(Context context, String userPassword) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userPassword", ToolUtils.MD5(userPassword));
		editor.commit();
	}

	public static String getUserPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("userPassword", "");
	}
	
	
	/**
	 * The key "quit_smoke_months" does not follow the method name, so any code reading the file
	 * directly must use that key rather than a ModelMonth-style name.
	 */
	public static void setModelMonth(Context context, String quitSmokeMonths) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("quit_smoke_months", quitSmokeMonths);
		editor.commit();
	}

	public static String getModelMonth(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mkl", Context.MODE_PRIVATE);
		return sp.getString("quit_smoke_months", "");
	}

}
