/*
 * Keeps one shared set of permission names and matching descriptions for runtime requests. Each
 * getter returns the set the caller supplied, or fills a built-in set when it finds none, so later
 * calls return the same arrays.
 */
package com.neusoft.jilinpmi.utils;

import android.Manifest;

/**
 * 动态权限申请
 */
public class DefaultPermission {

    public static final int PERMISSION_REQ_ALL = 909; //允许申请默认全部的权限
    public static final int PERMISSION_REQ_SINGLE=919; //允许申请单个权限
    private static DefaultPermission instance = null;
    private String defaultPermission[];
    private String defaultPermissionNeeded[];

    private DefaultPermission() {
    }

    /**
     * 单例返回
     */
    public static DefaultPermission getInstance() {

        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new DefaultPermission();
        }
        return instance;
    }

    /**
     * 设置默认的权限组
     */
    public void setDefaultPermission(String[] defaultPermission) {
        // Passing null makes the next getDefaultPermission call rebuild the built-in list.
        this.defaultPermission = defaultPermission;
    }

    /**
     * 设置默认的权限介绍
     */
    public void setDefaultPermissionNeeded(String[] defaultPermissionNeeded) {
        this.defaultPermissionNeeded = defaultPermissionNeeded;
    }

    public String[] getDefaultPermission() {
        if (defaultPermission == null) {  //未设置，采用内置默认申请权限
            initBuiltInDefaultPermission();
        }
        return defaultPermission;
    }

    public String[] getDefaultPermissionNeeded() {
        if (defaultPermissionNeeded == null) {
            initBuiltInDefaultPermissionNeeded();
        }

        return defaultPermissionNeeded;
    }

    /**
     * 内置默认权限
     */
    private void initBuiltInDefaultPermission() {
        // Four built-in permissions: storage read, storage write, phone state and camera.
        defaultPermission = new String[4];
        defaultPermission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        defaultPermission[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        defaultPermission[2] = Manifest.permission.READ_PHONE_STATE;
        defaultPermission[3] = Manifest.permission.CAMERA;
    }

    private void initBuiltInDefaultPermissionNeeded() {
        // Entries 0 to 3 describe the four built-in permissions in the same order; entries 4 and 5
        // describe location access, which the built-in list does not include.
        defaultPermissionNeeded = new String[6];
        defaultPermissionNeeded[0] = "允许程序读取外部存储";
        defaultPermissionNeeded[1] = "允许程序写入外部存储";
        defaultPermissionNeeded[2] = "访问电话状态";
        defaultPermissionNeeded[3] = "访问使用照相设备";
        defaultPermissionNeeded[4] = "通过GPS芯片接收卫星的定位信息";
        defaultPermissionNeeded[5] = "允许程序访问CellID或WiFi热点来获取粗略的位置";
    }
}
