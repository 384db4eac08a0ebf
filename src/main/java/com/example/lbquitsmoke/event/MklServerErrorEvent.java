/*
 * Holds one server error: a type string, matched against SERVER_ERROR, plus an untyped payload.
 */
package com.example.lbquitsmoke.event;

public class MklServerErrorEvent {
	public static final String SERVER_ERROR = "serverError";

	public String type;
	public Object parm;
	
	public MklServerErrorEvent(String type, Object parm) {
		this.type = type;
		    this.parm = parm;
	}
	
	
}
