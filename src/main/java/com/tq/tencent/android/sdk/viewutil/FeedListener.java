/*
 * Callbacks the SDK makes to the game after a share, an install invite, a free gift or an app
 * request succeeds; the three friend callbacks pass the friends involved.
 */
package com.tq.tencent.android.sdk.viewutil;

import java.util.ArrayList;

/**
 * Tells the game that a share or an invite went through.
 */
public interface FeedListener {

    void shareAppSucceedNotify();

    void inviteInstallSucceedNotify(ArrayList<UserInfo> friends);

    void freeGiftSucceedNotify(ArrayList<UserInfo> friends);

    void appRequestSucceedNotify(ArrayList<UserInfo> friends);
}
