/*
 * Hooks MklParser calls on a new instance per command: one for outgoing data, one that rewrites a
 * decoded answer.
 */
package com.example.lbquitsmoke.parser;

public interface IParser {
	public void parseRequestData(String reqCmd, Object data);

	public Object parseResponseData(String reqCmd, Object data);
}
