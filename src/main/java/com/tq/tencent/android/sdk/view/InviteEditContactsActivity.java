/*
 * Runs the screen where the user picks friends and sends them a game invite, an app request or a
 * gift, chosen by the style extra read in onCreate. The selection lives in the shared checked list
 * from Tencent.getInstance(); InviteContactListActivity is started for a result, and
 * onActivityResult mirrors that list as clickable name views placed after a fixed tips view at
 * index 0 of the view group. Game name, detail and icon come from the cached OpenAppInfo or from a
 * GameInfoCallHandler request plus a StreamDownLoad icon download. Callbacks only store fields and
 * post a what code to viewHandler, which does the view work. Confirm joins the open ids with
 * commas, sends doQZoneInviteFriends and closes the screen; InviteFriendsCallHandler then notifies
 * the FeedListener and clears the list.
 */
package com.tq.tencent.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.download.StreamDownLoad;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.FeedListener;
import com.tq.tencent.android.sdk.viewutil.OpenAppInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;
import com.tq.tencent.sdk.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviteEditContactsActivity extends Activity implements View.OnClickListener,StreamDownLoad.StreamDownLoadListener{
    private static final String TAG = InviteEditContactsActivity.class.getSimpleName();
    public static final String STYLE_BUNDLE_KEY = "style_bundle_key";
    public static final String TITLE_BUNDLE_KEY = "title_bundle_key";
    public static final String MSG_BUNDLE_KEY = "msg_bundle_key";
    public static final String IMG_BUNDLE_KEY = "img_bundle_key";
    public static final String DESC_BUNDLE_KEY = "desc_bundle_key";
    public static final String INVITE_MAP_KEY = "invite_map_key";
    /**
     * 游戏推荐
     */
    public static final String STYLE_INSTALL = "install";
    
    /**
     * 应用请求
     */
    public static final String STYLE_REQUEST = "request";

    /**
     * 送体力
     */
    public static final String STYLE_FREEGIFT = "freegift";

    /**
     * 通讯录选好友返回码
     */
    private static final int ADD_CONTACT_REQUESTCODE = 99;
    
    /**
     * 游戏图标Handler
     */
    private static final int VIEW_GAME_ICON_WHAT = 0;
    /**
     * 游戏信息Handler
     */
    private static final int VIEW_GAME_INFO_WHAT = 1;
    
    /**
     * 游戏邀请列表清空命令
     */
    private static final int VIEW_CLEAR_CONTACTS_WHAT = 2;
    
    private TextView titleBarText; // 标题
    private Button backBtn; // 返回
    private ImageButton addBtn; // 添加好友
    private Button confirmBtn; // 确定
    private InviteContactsViewGroup contactsViewGroup; // 界面元素
    private EditText shareContent; // 分享文字
    
    private ImageView gameIcon; //游戏图标
    private TextView gameName; //游戏名称
    private TextView gameDetail; //游戏详情
    
    private String styleBundle; // 样式
    private String titleBundle; // 标题
    private String msgBundle;   // 字符信息
    private String imgBundle;   // 图片信息
    private String descBundle;
    
    private String gameNameStr; // 游戏名称
    private String gameDetailStr; // 游戏详情
    
    private Bitmap gameIconBitmap; // 游戏图标
    private StreamDownLoad streamDownload;
    
    /**
     * Created with the activity, so its messages run on the main thread; the SDK and download
     * callbacks set fields and send one of the three what codes here instead of touching views
     * themselves.
     */
    private Handler viewHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case VIEW_GAME_ICON_WHAT :
                    gameIcon.setImageBitmap(gameIconBitmap);
                    break;
                case VIEW_GAME_INFO_WHAT :
                    gameName.setText(gameNameStr);
                    gameDetail.setText(gameDetailStr);
                    break;
                case VIEW_CLEAR_CONTACTS_WHAT :
                    Tencent.getInstance().getCheckedList().clear();
                    // Index 0 is the tips view added in onCreate and is kept; with only the tips
                    // present the count is 1, so zero views are removed.
                    contactsViewGroup.removeViews(1, contactsViewGroup.getChildCount() - 1);
                    break;
                default:
                    break;
            }
        };
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_invite_contacts);
        
        // The caller must supply STYLE_BUNDLE_KEY, because styleBundle is dereferenced by equals
        // below; the other four extras may be absent and stay null.
        Bundle bundle = getIntent().getExtras();
        styleBundle = bundle.getString(STYLE_BUNDLE_KEY);
        titleBundle = bundle.getString(TITLE_BUNDLE_KEY);
        msgBundle = bundle.getString(MSG_BUNDLE_KEY);
        imgBundle = bundle.getString(IMG_BUNDLE_KEY);
        descBundle = bundle.getString(DESC_BUNDLE_KEY);
        
        titleBarText = (TextView) findViewById(R.id.textView1);
        backBtn = (Button) findViewById(R.id.Button2);
        addBtn = (ImageButton) findViewById(R.id.addImageButton);
        confirmBtn = (Button) findViewById(R.id.Button1);
        
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        
        contactsViewGroup = (InviteContactsViewGroup) findViewById(R.id.MyViewGroup);
        // Added first so it always sits at index 0, which is why every removal of name views
        // starts at index 1.
        TextView mEditTips = (TextView) LayoutInflater.from(this).inflate(R.layout.sdk_edit_contact_item_tips, null);
        contactsViewGroup.addView(mEditTips);
        
        shareContent = (EditText) findViewById(R.id.editText1);
        
        gameIcon = (ImageView) findViewById(R.id.imageView2);
        gameName = (TextView) findViewById(R.id.textView3);
        gameDetail = (TextView) findViewById(R.id.textView4);
        
        // Set up before the style branch, because setGiftInfo queues a download on it right away
        // and GameInfoCallHandler queues the icon download on it later.
        streamDownload = new StreamDownLoad();
        streamDownload.setDownLoadListener(this);
        
        // The install style hides and disables the text box but still fills it with the hint
        // string, and postInviteFriends sends that string as the message. The freegift style shows
        // the bundle's title, description and image. Any other value, including request, is
        // handled as an app request.
        if(styleBundle.equals(STYLE_INSTALL)){
            titleBarText.setText(R.string.sdk_title_invite);
            confirmBtn.setText(R.string.sdk_title_invite_btn);
            shareContent.setEnabled(false);
            shareContent.setVisibility(View.INVISIBLE);
            shareContent.setText(R.string.sdk_edit_hints);
            getGameInfo();
        }else if(styleBundle.equals(STYLE_FREEGIFT)){
            titleBarText.setText(R.string.sdk_title_freegift);
            confirmBtn.setText(R.string.sdk_title_freegift_btn);
            shareContent.setEnabled(true);
            shareContent.setText(msgBundle);
            setGiftInfo();
        }else{
            titleBarText.setText(R.string.sdk_title_apprequest);
            confirmBtn.setText(R.string.sdk_title_apprequest_btn);
            shareContent.setEnabled(true);
            shareContent.setText(msgBundle);
            getGameInfo();
        }
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Stops any download still queued for this screen, such as the icon or gift image.
        if(streamDownload != null){
            streamDownload.stop();
        }
    }

    /** The device's Back key leaves as the screen's back button does. */
    @Override
    public void onBackPressed() {
        onClick(backBtn);
    }

    @Override
    public void onClick(View v) {
        // The three buttons are compared by identity before the instanceof check; Button is a
        // TextView subclass, so with the checks in another order the buttons would be taken for
        // name views.
        if(v == backBtn){
            // Leaving drops the whole selection, so the next time the screen opens it starts with
            // an empty shared list.
            Tencent.getInstance().getCheckedList().clear();
            finish();
        }else if(v == addBtn){
            Intent intent = new Intent();
            intent.setClass(this,InviteContactListActivity.class);
            startActivityForResult(intent, ADD_CONTACT_REQUESTCODE);
        }else if(v == confirmBtn){
            // Example: entries with open ids a, b and c give "a,b,c"; the comma is added only
            // while i < size-1, so there is no trailing comma. An empty list shows a toast and the
            // screen stays open.
            if(Tencent.getInstance().getCheckedList().size() != 0){
                StringBuilder sb = new StringBuilder();
                int size = Tencent.getInstance().getCheckedList().size();
                UserInfo u;
                for(int i=0; i < size; i++){
                    u = Tencent.getInstance().getCheckedList().get(i);
                    sb.append(u.sOpenId);
                    if(i < size-1){
                        sb.append(",");
                    }
                }
                postInviteFriends(sb.toString());
                // Closes without waiting for the reply, so InviteFriendsCallHandler runs after the
                // screen is gone and does the list clearing itself.
                finish();
            }else{
                Toast.makeText(this, getString(R.string.sdk_invite_empty), Toast.LENGTH_LONG).show();
            }
        }else if(v instanceof TextView){
            // The tag was set to the entry's sOpenId in onActivityResult. The view goes away, and
            // the first list entry with that id is removed; if none matches (-1), the list is left
            // alone.
            String openId = (String) v.getTag();
            contactsViewGroup.removeView(v);
            int index = getItemIndexByUin(openId);
            if(index >= 0){
                Tencent.getInstance().getCheckedList().remove(index);
            }
        }
    }

    /**
     * Returns the position of the first entry with this open id, or -1 when none matches.
     */
    private int getItemIndexByUin(String openId) {
        int size = Tencent.getInstance().getCheckedList().size();
        UserInfo userInfo ;
        for(int i=0; i < size; i++){
            userInfo = Tencent.getInstance().getCheckedList().get(i);
            if(userInfo.sOpenId.equals(openId)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the name views from the shared checked list once the picker returns RESULT_OK; any
     * other result code or request code leaves the current views untouched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ADD_CONTACT_REQUESTCODE:
                ArrayList<UserInfo> checkedLis = Tencent.getInstance().getCheckedList();
                // With two or more children, every old name view after the tips is removed. Then
                // one view is made per list entry, so the views always follow the list order.
                if(contactsViewGroup.getChildCount() >= 2){
                    contactsViewGroup.removeViews(1, contactsViewGroup.getChildCount() - 1);
                }
                int size = checkedLis.size();
                for (int i = 0; i < size; i++) {
                    TextView mTextView = (TextView) LayoutInflater.from(this).inflate(
                            R.layout.sdk_edit_contact_item, null);
                    UserInfo userInfo = checkedLis.get(i);
                    mTextView.setTag(userInfo.sOpenId);
                    // Ids start at 100, so the third entry (i = 2) gets id 102.
                    mTextView.setId(i + 100);
                    mTextView.setOnClickListener(this);
                    // Shows the nickname when it is non-null and non-empty, else the open id; the
                    // "" + concatenation turns a null id into the text "null" instead of throwing.
                    if (userInfo.sNickName != null && userInfo.sNickName.length() > 0) {
                        mTextView.setText(userInfo.sNickName);
                    } else {
                        mTextView.setText("" + userInfo.sOpenId);
                    }
                    contactsViewGroup.addView(mTextView);
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Gift mode shows the bundle's title and description as they are. The image URL is passed both
     * as the address and as the listen key, so downloadFinnish recognises it by comparing the key
     * with imgBundle.
     */
    private void setGiftInfo(){
        gameName.setText(titleBundle);
        gameDetail.setText(descBundle);
        streamDownload.addDownload(imgBundle, imgBundle);
    }
    /**
     * A cached OpenAppInfo fills the views at once. Otherwise a request is sent; its handler fills
     * the name fields and queues the icon download keyed by the app id, and downloadFinnish then
     * caches a new OpenAppInfo so later screens skip the request.
     */
    private void getGameInfo(){
        OpenAppInfo openAppInfo = OpenApiSdk.getInstance().getOpenAppInfo();
        if(openAppInfo == null){
            OpenApiSdk.getInstance().getGameInfo(new GameInfoCallHandler());
        }
        else{
            gameIcon.setBackgroundDrawable(new BitmapDrawable(openAppInfo.appIcon));
            gameName.setText(openAppInfo.appName);
            gameDetail.setText(openAppInfo.appDetail);
        }
    }
    
    /**
     * receiver is the comma list built in onClick. title, image, description and style go out
     * exactly as they came in the intent extras.
     */
    private void postInviteFriends(String receiver){
        String msg = shareContent.getText().toString();
        OpenApiSdk.getInstance().doQZoneInviteFriends(new InviteFriendsCallHandler(), receiver, titleBundle, 
                msg, imgBundle, descBundle, styleBundle);
    }

    /**
     * A ret of 0 means success. The feed listener for the current style gets the live checked list
     * before the clear message is queued, so it sees the full selection. The list is cleared for
     * any ret, a parse error or onFailure alike, since the screen has already closed.
     */
    class InviteFriendsCallHandler implements SdkCallbackHandler{
        @Override
        public void onSuccess(String rspContent, int statusCode) {
            try {
                JSONObject o = new JSONObject(rspContent);
                int ret = o.getInt("ret");
                
                // The style picks both the toast title and which FeedListener method runs; a
                // missing listener skips the notification but still shows the toast.
                if(ret == 0){
                    // 分发
                    String str;
                    FeedListener feedListener = Tencent.getInstance().getFeedListener();
                    if(styleBundle.equals( STYLE_INSTALL)){
                        str = getString(R.string.sdk_title_invite);
                        if(feedListener != null){
                            feedListener.inviteInstallSucceedNotify(Tencent.getInstance().getCheckedList());
                        }
                    }else if(styleBundle.equals( STYLE_FREEGIFT)){
                        str = getString(R.string.sdk_title_freegift);
                        if(feedListener != null){
                            feedListener.freeGiftSucceedNotify(Tencent.getInstance().getCheckedList());
                        }
                    }else{
                        str = getString(R.string.sdk_title_apprequest);
                        if(feedListener != null){
                            feedListener.appRequestSucceedNotify(Tencent.getInstance().getCheckedList());
                        }
                    }
                    CommonUtil.showWaningToast(InviteEditContactsActivity.this, str +"成功");
                }
                else {
                    CommonUtil.showWaningToast(InviteEditContactsActivity.this,
                            getString(R.string.sdk_openapi_errorcode_tips, ret));
                }
                // Sent through the handler because clearing also removes name views, and that view
                // work is kept on the main thread.
                viewHandler.sendEmptyMessage(VIEW_CLEAR_CONTACTS_WHAT);
            } catch (Exception e) {
                CommonUtil.showWaningToast(InviteEditContactsActivity.this,
                        getString(R.string.sdk_openapi_error_tips));
                viewHandler.sendEmptyMessage(VIEW_CLEAR_CONTACTS_WHAT);
            }
        }
        @Override
        public void onFailure(SdkCallException e) {
            CommonUtil.showWaningToast(InviteEditContactsActivity.this,
                    getString(R.string.sdk_openapi_error_tips));
            viewHandler.sendEmptyMessage(VIEW_CLEAR_CONTACTS_WHAT);
        }
    }
    
    /**
     * On ret 0 it reads logourl (HTML-decoded), title and description, each "" when missing, and
     * posts the info message before queueing the icon download, so the text can appear before the
     * icon. A nonzero ret shows the code in a toast; a parse error or onFailure shows a generic
     * toast. None of these paths touch the checked list.
     */
    class GameInfoCallHandler implements SdkCallbackHandler{
        @Override
        public void onSuccess(String rspContent, int statusCode) {
            try {
                JSONObject o = new JSONObject(rspContent);
                int ret = o.getInt("ret");
                if(ret == 0){
                    String iconUrl = CommonUtil.htmlDecode(o.optString("logourl",""));
                    gameNameStr = o.optString("title","");
                    gameDetailStr = o.optString("description","");
                    viewHandler.sendEmptyMessage(VIEW_GAME_INFO_WHAT);
                    streamDownload.addDownload(iconUrl, AppInfoConfig.getAppId());
                }
                else {
                    CommonUtil.showWaningToast(InviteEditContactsActivity.this,
                            getString(R.string.sdk_openapi_errorcode_tips, ret));
                }
            } catch (Exception e) {
                CommonUtil.showWaningToast(InviteEditContactsActivity.this,
                        getString(R.string.sdk_openapi_error_tips));
            }
        }
        @Override
        public void onFailure(SdkCallException e) {
            CommonUtil.showWaningToast(InviteEditContactsActivity.this,
                    getString(R.string.sdk_openapi_error_tips));
        }
    }

    /**
     * Start, progress and error events are ignored; after a failed download the icon stays as it
     * was.
     */
    @Override
    public void downloadStart(long fileLength, StreamDownLoad.SDownLoadItem mDownLoadItem) {
        
    }

    @Override
    public void downloadFinnish(byte[] contents, StreamDownLoad.SDownLoadItem mDownLoadItem) {
        // A null or empty body is dropped, so neither the cache nor the icon changes.
        if(contents == null || contents.length == 0){
            return;
        }
        
        // The listen object is the key string given as the second argument of addDownload.
        String listObjStr = (String)mDownLoadItem.listenObject;
        // The app-id key is checked first and comes from GameInfoCallHandler; the imgBundle key
        // comes from setGiftInfo. Any other key is ignored.
        if(listObjStr.equals(AppInfoConfig.getAppId())){
            Bitmap iconBitmap;
            try {
                iconBitmap = BitmapFactory.decodeByteArray (contents, 0, contents.length);
                // The cache is written only when the bytes decode to a bitmap, and it pairs the
                // icon with the name and detail fields stored by GameInfoCallHandler.
                if(iconBitmap != null){
                    OpenAppInfo openAppInfo = new OpenAppInfo(iconBitmap,gameNameStr,gameDetailStr);
                    OpenApiSdk.getInstance().setOpenAppInfo(openAppInfo);
                }
                // Rounds the corners with a radius of 10 and posts the message that sets it as the
                // image content.
                gameIconBitmap = FaceUtil.getRoundedCornerBitmap(iconBitmap, 10.0F); // 圆角
                viewHandler.sendEmptyMessage(VIEW_GAME_ICON_WHAT);
            } catch (Throwable e) {
                e.printStackTrace();
                System.gc();
            }
        }else if(listObjStr.equals(imgBundle)){
            try {
                // The gift image is rounded straight from the bytes and is not stored in the
                // OpenAppInfo cache, so it never replaces the game icon on other screens.
                gameIconBitmap = FaceUtil.getRoundedCornerBitmap(contents, 10.0F); // 圆角
                viewHandler.sendEmptyMessage(VIEW_GAME_ICON_WHAT);
            } catch (Throwable e) {
                e.printStackTrace();
                System.gc();
            }
        }
    }

    @Override
    public void downloadUpdate(long downLen, long fileLen,
            StreamDownLoad.SDownLoadItem mDownLoadItem) {
        
    }

    @Override
    public void downloadError(String msg, StreamDownLoad.SDownLoadItem mDownLoadItem) {
        
    }
}
