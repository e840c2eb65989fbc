/*
 * Plain mutable record; its public fields are set directly, without checks.
 */
package com.tq.tencent.android.sdk.viewutil;

/**
 * A friend: open id, nickname, avatar url and the time the avatar was saved.
 */
public class UserInfo {
    public String sOpenId;
    public String sNickName;
    public String sIconUrl;
    public long iIconTime;
    public int groupId;
}
