/*
 * Mutable holder of login fields with plain getters and setters. Every field starts null, and only
 * the platform id has a fallback value.
 */
package com.tq.tencent.android.sdk;

import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;

/**
 * Login state: the platform the game runs on, the login string the login app hands back and the
 * values parsed from it.
 */
public class OAuth {

    private String platformId;
    private String baseLoginString;
    private String os;
    private String st;
    private String md5Uin;

    public String getPlatformId() {
        // Falls back to AppInfoConfig's platform id on first read and caches it. setPlatformId
        // overrides the cached value, and setting null makes the next read load the config value
        // again.
        if (platformId == null) {
            platformId = AppInfoConfig.getPLATFORM_ID();
        }
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getBaseLoginString() {
        return baseLoginString;
    }

    public void setBaseLoginString(String baseLoginString) {
        this.baseLoginString = baseLoginString;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getMd5Uin() {
        return md5Uin;
    }

    public void setMd5Uin(String md5Uin) {
        this.md5Uin = md5Uin;
    }
}
