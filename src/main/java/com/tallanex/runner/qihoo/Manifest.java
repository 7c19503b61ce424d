/*
 * Holds the permission name for interacting across users as a string constant, nested in a class
 * named permission.
 */
package com.tallanex.runner.qihoo;

/**
 * 权限定义的类
 */
public final class Manifest {
    public static final class permission {
        /**
         * 定义字段,"android.permission.INTERACT_ACROSS_USERS_FULL"
         */
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
