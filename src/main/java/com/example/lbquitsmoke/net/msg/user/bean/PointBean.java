/*
 * Holds an x position, a RectF area and a string field named dushu for one point.
 */
package com.example.lbquitsmoke.net.msg.user.bean;

import android.graphics.RectF;

public class PointBean {
	public float x;
	public RectF rectF;
	public String dushu;
}
