/*
 * Exercises the SDK's share, invite, free-gift and splash screens and its open API calls after a
 * login. Robolectric builds each screen directly, and network traffic goes to a local
 * OpenPlatformServer. The chosen friends live in the Tencent singleton's checked list, which the
 * invite editor, the contact picker and the send step all read and change, so several tests check
 * when that list is filled, restored or cleared. Logged server requests are searched by path
 * prefix through served, and results that arrive later are awaited with TestApp.waitUntil.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.view.InviteContactListActivity;
import com.tq.tencent.android.sdk.view.InviteContactsViewGroup;
import com.tq.tencent.android.sdk.view.InviteEditContactsActivity;
import com.tq.tencent.android.sdk.view.ShareActivity;
import com.tq.tencent.android.sdk.view.SplashAppActivity;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.UserInfo;
import com.tq.tencent.sdk.R;

import openplatform.OpenPlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The QQ social screens and calls, against the open-platform stand-in, after a login. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private OpenPlatformServer server;
    private MainActivity game;

    @Before
    public void serveAndLogIn() throws Exception {
        server = new OpenPlatformServer();
        // The endpoint is set before startLoggedIn so its login reaches this server; the cached
        // app info is then dropped so each test starts without it.
        System.setProperty("tq.sdk.endpoint", server.start(0));
        game = TestApp.startLoggedIn();
        OpenApiSdk.getInstance().setOpenAppInfo(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Matches on a prefix because each logged entry also holds the query and, as the invitation
     * check shows, the response.
     */
    private boolean served(String prefix) {
        for (String r : server.requests()) {
            if (r.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareShowsTheGameAndShares() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra(ShareActivity.DESC_BUNDLE_KEY, "一起来玩")).setup().get();
        TextView name = (TextView) share.findViewById(R.id.textView3);
        // Screen data and icon load in the background; a set icon background means both have
        // arrived.
        TestApp.waitUntil(() -> share.findViewById(R.id.imageView2).getBackground() != null);
        // The share screen keeps the fetched app info in OpenApiSdk so the next screen need not
        // fetch it.
        assertNotNull(OpenApiSdk.getInstance().getOpenAppInfo()); // cached for the next screen
        assertEquals("猴子大战", name.getText().toString());
        assertEquals(View.GONE, share.findViewById(R.id.checkBox1).getVisibility()); // hall, not Qzone

        // With no target checked, sharing only toasts and the screen stays open.
        share.findViewById(R.id.Button1).performClick();
        assertEquals(share.getString(R.string.sdk_share_not_choose), toast());
        assertFalse(share.isFinishing());

        ((CheckBox) share.findViewById(R.id.checkBox2)).setChecked(true);
        // With checkBox2 checked the screen finishes at once and the share request completes
        // later, hence the wait for the success toast.
        share.findViewById(R.id.Button1).performClick();
        assertTrue(share.isFinishing());
        TestApp.waitUntil(() -> "分享应用成功".equals(toast()));
        assertTrue(served("/v3/mobile/share?"));
    }

    /**
     * Waits for the friends list, opens group 0, then measures and lays out the list at 320 by
     * 2000 pixels so its rows exist as child views that clickChild can find.
     */
    private ExpandableListView pickerList(InviteContactListActivity picker) throws Exception {
        TestApp.waitUntil(() -> Tencent.mIsGetFriendsList);
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.expand_list);
        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    /**
     * Maps child childPosition of group 0 to a flat list position, then to an attached row index
     * by subtracting the first visible position; with group 0 open at the top, child 1 is flat
     * position 2 and row 2.
     */
    private static void clickChild(ExpandableListView list, int childPosition) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, childPosition));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
    }

    @Test
    public void inviteThroughThePickerSendsTheChosenFriends() throws Exception {
        InviteEditContactsActivity edit = Robolectric.buildActivity(InviteEditContactsActivity.class,
                new Intent().putExtra(InviteEditContactsActivity.STYLE_BUNDLE_KEY, InviteEditContactsActivity.STYLE_INSTALL)).setup().get();
        // Sending with nobody chosen only toasts.
        edit.findViewById(R.id.Button1).performClick();
        assertEquals(edit.getString(R.string.sdk_invite_empty), toast());

        edit.findViewById(R.id.addImageButton).performClick();
        // The picker is built from the very Intent the editor started for a result, so that result
        // can be routed back to it below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        InviteContactListActivity picker = Robolectric.buildActivity(InviteContactListActivity.class, pick).setup().get();
        ExpandableListView list = pickerList(picker);
        TextView group = (TextView) list.getChildAt(0).findViewById(R.id.textGroup);
        assertEquals("同事 ( 2 ) ", group.getText().toString()); // groups come in id order
        // Each tap on a friend adds that friend to the shared checked list, so two taps on two
        // friends give size 2.
        clickChild(list, 0);
        clickChild(list, 1);
        assertEquals(2, Tencent.getInstance().getCheckedList().size());

        // avatars: urls fetched for the block, each saved to its SD-card file
        String account = Tencent.getInstance().getOpenId();
        String first = Tencent.getInstance().getCheckedList().get(0).sOpenId;
        // A non-empty avatar file, named from the account and the friend's openid, shows the
        // multi-info fetch and the save both finished.
        TestApp.waitUntil(() -> new File(FaceUtil.uinToSDCardFileName(account, first)).length() > 0);
        assertTrue(served("/v3/user/get_multi_info?"));

        picker.findViewById(R.id.Button1).performClick();
        // Confirming in the picker returns RESULT_OK; passing that to the editor rebuilds its
        // chips, giving 3 children for 2 chosen friends.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, null);
        InviteContactsViewGroup chips = (InviteContactsViewGroup) edit.findViewById(R.id.MyViewGroup);
        assertEquals(3, chips.getChildCount());
        assertEquals("老王", ((TextView) chips.getChildAt(1)).getText().toString());

        chips.getChildAt(2).performClick(); // a tap removes the chip and the friend
        assertEquals(1, Tencent.getInstance().getCheckedList().size());

        edit.findViewById(R.id.Button1).performClick();
        // The send empties the checked list, so an empty list marks the invite as done; the toast
        // is the invite title with 成功 appended.
        TestApp.waitUntil(() -> Tencent.getInstance().getCheckedList().isEmpty());
        assertEquals(edit.getString(R.string.sdk_title_invite) + "成功", toast());
        boolean sent = false;
        for (String r : server.requests()) {
            // The remaining friend's openid is sent in the receiver field followed by a comma.
            sent |= r.startsWith("/v3/mobile/invite_friends?") && r.contains("receiver=" + first + ",");
        }
        assertTrue(sent);
    }

    /** The next invite screen shows no chips, so none of the last selection may be left to send. */
    @Test
    public void theDeviceBackKeyAndAFailedInviteClearTheSelection() throws Exception {
        Intent request = new Intent().putExtra(InviteEditContactsActivity.STYLE_BUNDLE_KEY, InviteEditContactsActivity.STYLE_REQUEST);
        UserInfo friend = new UserInfo();
        friend.sOpenId = "F1A2B3C4D5E6F70811223344556677A1";
        // A leftover selection is planted before the editor opens, as an earlier picker would
        // leave it.
        Tencent.getInstance().getCheckedList().add(friend);
        InviteEditContactsActivity edit = Robolectric.buildActivity(InviteEditContactsActivity.class, request).setup().get();
        // A full press and release of Back must both finish the editor and empty the selection.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        assertTrue(Tencent.getInstance().getCheckedList().isEmpty());

        Tencent.getInstance().getCheckedList().add(friend);
        InviteEditContactsActivity failing = Robolectric.buildActivity(InviteEditContactsActivity.class, request).setup().get();
        // With the server stopped the send fails; the selection must still be cleared and the
        // error toast shown.
        server.stop();
        failing.findViewById(R.id.Button1).performClick();
        assertTrue(failing.isFinishing());
        TestApp.waitUntil(() -> Tencent.getInstance().getCheckedList().isEmpty());
        assertEquals(failing.getString(R.string.sdk_openapi_error_tips), toast());
    }

    @Test
    public void freeGiftShowsTheGiftAndItsPicture() throws Exception {
        // The free-gift style takes title, message and image URL from the extras, so no app info
        // is fetched, as the last check confirms.
        InviteEditContactsActivity edit = Robolectric.buildActivity(InviteEditContactsActivity.class, new Intent()
                .putExtra(InviteEditContactsActivity.STYLE_BUNDLE_KEY, InviteEditContactsActivity.STYLE_FREEGIFT)
                .putExtra(InviteEditContactsActivity.TITLE_BUNDLE_KEY, "体力")
                .putExtra(InviteEditContactsActivity.MSG_BUNDLE_KEY, "送你体力")
                .putExtra(InviteEditContactsActivity.IMG_BUNDLE_KEY, server.baseUrl() + "/img/app.png")).setup().get();
        assertEquals(edit.getString(R.string.sdk_title_freegift), ((TextView) edit.findViewById(R.id.textView1)).getText().toString());
        assertEquals("体力", ((TextView) edit.findViewById(R.id.textView3)).getText().toString());
        assertEquals("送你体力", ((TextView) edit.findViewById(R.id.editText1)).getText().toString());
        // The picture loads in the background from the server's /img/app.png.
        TestApp.waitUntil(() -> ((android.widget.ImageView) edit.findViewById(R.id.imageView2)).getDrawable() != null);
        assertFalse(served("/v3/mobile/get_app_info"));
    }

    @Test
    public void pickerCapsAtTwentyAndBackRestoresTheSelection() throws Exception {
        ArrayList<UserInfo> chosen = new ArrayList<UserInfo>();
        // Twenty friends are preselected, which is the picker's limit: a tap on another friend is
        // refused with the max toast and the count stays 20.
        for (int i = 0; i < 20; i++) {
            UserInfo u = new UserInfo();
            u.sOpenId = "X" + i;
            chosen.add(u);
        }
        Tencent.getInstance().setCheckedList(chosen);
        InviteContactListActivity picker = Robolectric.buildActivity(InviteContactListActivity.class).setup().get();
        ExpandableListView list = pickerList(picker);
        clickChild(list, 0);
        assertEquals(picker.getString(R.string.sdk_invite_max), toast());
        assertEquals(20, Tencent.getInstance().getCheckedList().size());

        // After the shared list is cleared, confirm refuses with the empty toast, and Button2
        // restores the 20 friends the picker opened with.
        Tencent.getInstance().getCheckedList().clear();
        picker.findViewById(R.id.Button1).performClick();
        assertEquals(picker.getString(R.string.sdk_select_empty), toast());
        picker.findViewById(R.id.Button2).performClick();
        assertEquals(20, Tencent.getInstance().getCheckedList().size());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void openApiCallsReachTheServerAndItsErrorsComeBack() throws Exception {
        ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
        for (String id : new String[] {"F1A2B3C4D5E6F70811223344556677A1", "F1A2B3C4D5E6F70811223344556677B2"}) {
            UserInfo u = new UserInfo();
            u.sOpenId = id;
            friends.add(u);
        }
        LoginTest.Outcome info = new LoginTest.Outcome();
        // getFriendInfo empties the list it is given, and it is already empty when the call
        // returns.
        OpenApiSdk.getInstance().getFriendInfo(info, friends);
        assertTrue(friends.isEmpty());
        LoginTest.Outcome notAFriend = new LoginTest.Outcome();
        // Inviting an openid that is not a friend still reaches onSuccess, with ret 1003 in the
        // body.
        OpenApiSdk.getInstance().doQZoneInviteFriends(notAFriend, "NOBODY", null, "hi", null, null, "request");
        LoginTest.Outcome pay = new LoginTest.Outcome();
        OpenApiSdk.getInstance().doPayProxy(pay, null, "7");
        // These two calls take no callback, so their effect is checked only in the server log
        // below.
        OpenApiSdk.getInstance().repostInfoToServer();
        OpenApiSdk.getInstance().doSmartReportAdinfoAsync("banner");
        TestApp.waitUntil(() -> info.success != null && notAFriend.success != null && pay.success != null);
        assertTrue(info.success, info.success.contains("F1A2B3C4D5E6F70811223344556677B2.png"));
        assertTrue(notAFriend.success.contains("\"ret\":1003"));
        assertTrue(pay.success.contains("\"ret\":2001") && pay.success.contains("1001"));
        // Both an invitation callback answered 200 with ret 0 and a smartrp report must appear,
        // and the report's logged body starts with adinfo=banner.
        TestApp.waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/invitation/callback?") && r.endsWith(" -> 200 {\"ret\":0}")) && served("/v3/mobile/report/smartrp?"));
        assertTrue(served("/v3/mobile/report/smartrp?{adinfo=banner"));

        // A stale key makes the next call come back with ret 1002, which httpAsynSend hands to
        // onSuccess and not onFailure.
        Tencent.getInstance().setOpenKeyAndOpenId("stale", Tencent.getInstance().getOpenId());
        LoginTest.Outcome refused = new LoginTest.Outcome();
        Tencent.getInstance().httpAsynSend(com.tq.tencent.android.sdk.Domain.getEndPoint(), "/v3/mobile/nothing", "get", new java.util.HashMap<String, String>(), refused);
        TestApp.waitUntil(() -> refused.success != null);
        assertTrue(refused.success.contains("\"ret\":1002"));
    }

    @Test
    public void qzoneLaunchPicksTheQzoneSplashAndReportsTheAppInfo() {
        // A base_loginstr extra marks a Qzone launch: isQzone turns true, the splash content's
        // first text reads QQ空间, and getAllAppInfo holds the appid as a JSON string.
        SplashAppActivity splash = Robolectric.buildActivity(SplashAppActivity.class,
                new Intent().putExtra("base_loginstr", "os=a&st=b&md5uin=c")).setup().get();
        assertTrue(OpenApiSdk.isQzone());
        android.view.ViewGroup content = (android.view.ViewGroup) splash.findViewById(android.R.id.content);
        assertEquals("QQ空间", ((TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
        assertTrue(SplashAppActivity.getAllAppInfo().contains("\"appid\":\"100618437\""));
    }
}
