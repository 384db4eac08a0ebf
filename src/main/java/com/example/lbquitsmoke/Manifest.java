package com.example.lbquitsmoke;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name string declared for JPush messages to this package.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.lbquitsmoke.permission.JPUSH_MESSAGE";
    }
}
