/*
 * Declares an empty utility class with no members.
 */
package com.example.lbquitsmoke.parser.utils;

public class TypeUtils {
}
