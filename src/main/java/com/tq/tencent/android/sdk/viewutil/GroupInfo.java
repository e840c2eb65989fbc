/*
 * Plain mutable record with public fields and no checks.
 */
package com.tq.tencent.android.sdk.viewutil;

/**
 * A friend group and how many friends it holds.
 */
public class GroupInfo {
    public int groupId;
    public String groupName;
    public int groupChildCount;
}
