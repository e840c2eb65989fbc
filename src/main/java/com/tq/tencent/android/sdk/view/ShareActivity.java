/*
 * Runs a screen for sharing the app with an editable message, prefilled from DESC_BUNDLE_KEY, to
 * QZone, to the hall share (doQQHallShareApplication), or both, as chosen by two checkboxes. When
 * OpenApiSdk.isQzone() is false, the QZone box is hidden and unchecked. Game name, detail and icon
 * come from the cached OpenAppInfo or from a GameInfoCallHandler request plus an icon download
 * keyed by the app id, and a successful decode refills that cache. Callbacks store fields and post
 * to viewHandler for the view changes. Share sends one request per checked target, all sharing one
 * ShareAppCallHandler, and closes the screen without waiting.
 */
package com.tq.tencent.android.sdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.tq.tencent.sdk.R;

import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener,StreamDownLoad.StreamDownLoadListener{
    public static final String DESC_BUNDLE_KEY = "desc_bundle_key";
    
    /**
     * 游戏图标Handler
     */
    private static final int VIEW_GAME_ICON_WHAT = 0;
    /**
     * 游戏信息Handler
     */
    private static final int VIEW_GAME_INFO_WHAT = 1;

    private Button backBtn; // 返回
    private Button shareBtn; // 确定
    
    private EditText shareContent; // 分享文字
    
    private ImageView gameIcon; //游戏图标
    private TextView gameName; //游戏名称
    private TextView gameDetail; //游戏详情
    private CheckBox share2Qzone;// QZone
    private CheckBox share2Weibo;// 微博
    
    private String descBundle; // 描述文字
    private String gameIconUrl = ""; //游戏图标
    private String gameNameStr; // 游戏名称
    private String gameDetailStr; // 游戏详情
    
    private Bitmap gameIconBitmap; // 游戏图标
    private StreamDownLoad streamDownload;
    

    /**
     * Created with the activity, so its messages run on the main thread. The icon goes in as a
     * background drawable, matching the cached path in getGameInfo.
     */
    private Handler viewHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case VIEW_GAME_ICON_WHAT :
                    gameIcon.setBackgroundDrawable(new BitmapDrawable(gameIconBitmap));
                    break;
                case VIEW_GAME_INFO_WHAT :
                    gameName.setText(gameNameStr);
                    gameDetail.setText(gameDetailStr);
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
        setContentView(R.layout.sdk_share);
        
        Bundle bundle = getIntent().getExtras();
        descBundle = bundle.getString(DESC_BUNDLE_KEY);
        
        backBtn = (Button) findViewById(R.id.Button2);
        backBtn.setOnClickListener(this);
        
        shareBtn = (Button) findViewById(R.id.Button1);
        shareBtn.setOnClickListener(this);
        
        shareContent = (EditText) findViewById(R.id.editText1);
        shareContent.setText(descBundle);
        
        gameIcon = (ImageView) findViewById(R.id.imageView2);
        gameName = (TextView) findViewById(R.id.textView3);
        gameDetail = (TextView) findViewById(R.id.textView4);
        
        share2Qzone = (CheckBox) findViewById(R.id.checkBox1);
        share2Weibo = (CheckBox) findViewById(R.id.checkBox2);
        
        // Unchecking matters, not just hiding: postShareApp reads isChecked, so a hidden box that
        // stayed checked would still send a QZone share.
        if(OpenApiSdk.isQzone()){
            share2Qzone.setVisibility(View.VISIBLE);
            share2Weibo.setVisibility(View.VISIBLE);
        }else{
            share2Qzone.setChecked(false);
            share2Qzone.setVisibility(View.GONE);
            share2Weibo.setVisibility(View.VISIBLE);
        }
        
        getGameInfo();
        
        streamDownload = new StreamDownLoad();
        streamDownload.setDownLoadListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back only closes the screen; nothing is sent or cleared.
        if(v == backBtn){
            finish();
        }else if(v == shareBtn){
            postShareApp(shareContent.getText().toString());
        }
    }
    
    /**
     * A cached OpenAppInfo fills the views at once. Otherwise GameInfoCallHandler fills the name
     * fields and queues the icon download, whose key is the app id that downloadFinnish checks.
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
    
    @Override
    public void downloadStart(long fileLength, StreamDownLoad.SDownLoadItem mDownLoadItem) {
        
    }

    @Override
    public void downloadFinnish(byte[] contents, StreamDownLoad.SDownLoadItem mDownLoadItem) {
        // A null or empty body is dropped, so neither the cache nor the icon changes.
        if(contents == null || contents.length == 0){
            return;
        }
        
        String downAppId = (String)mDownLoadItem.listenObject;
        // Only the app-id key is handled. The bytes are decoded, cached with the stored name and
        // detail when the decode succeeds, rounded with radius 10 and posted. Throwable also
        // catches OutOfMemoryError; in that case the trace is printed, a collection requested and
        // no icon posted.
        if(downAppId.equals(AppInfoConfig.getAppId())){
            Bitmap iconBitmap;
            try {
                iconBitmap = BitmapFactory.decodeByteArray (contents, 0, contents.length);
                if(iconBitmap != null){
                    OpenAppInfo openAppInfo = new OpenAppInfo(iconBitmap,gameNameStr,gameDetailStr);
                    OpenApiSdk.getInstance().setOpenAppInfo(openAppInfo);
                }
                gameIconBitmap = FaceUtil.getRoundedCornerBitmap(iconBitmap, 10.0F); // 圆角
                viewHandler.sendEmptyMessage(VIEW_GAME_ICON_WHAT);
            } catch (Throwable e) {
                e.printStackTrace();
                System.gc();
            }
        }
    }

    /**
     * Progress, start and error events are ignored; after a failed download the icon stays as laid
     * out.
     */
    @Override
    public void downloadUpdate(long downLen, long fileLen,
            StreamDownLoad.SDownLoadItem mDownLoadItem) {
        
    }

    @Override
    public void downloadError(String msg, StreamDownLoad.SDownLoadItem mDownLoadItem) {
        
    }
    
    private void postShareApp(String desc){
        ShareAppCallHandler h = new ShareAppCallHandler();
        OpenApiSdk sdk = OpenApiSdk.getInstance();
        // With neither box checked, a toast is shown and the screen stays open. With both checked,
        // two requests go out on the same handler, so a double success gives two toasts and two
        // shareAppSucceedNotify calls.
        if (!share2Qzone.isChecked() && !share2Weibo.isChecked()) {
            CommonUtil.showWaningToast(ShareActivity.this, getString(R.string.sdk_share_not_choose));
        } else {
            if(share2Qzone.isChecked()){
                sdk.doQZoneShareApplication(h, desc);
            }
            if(share2Weibo.isChecked()){
                sdk.doQQHallShareApplication(h, desc);
            }
            // Closes right after sending, so the result toasts from ShareAppCallHandler appear
            // after the screen is gone.
            finish();
        }
    }
    
    /**
     * On ret 0 it stores the decoded logourl in gameIconUrl and the title and description (each ""
     * when missing), then posts the text before queueing the icon download. A nonzero ret shows
     * the code; a parse error or failure shows a generic toast.
     */
    class GameInfoCallHandler implements SdkCallbackHandler{
        @Override
        public void onSuccess(final String rspContent, final int statusCode) {
            try {
                JSONObject o = new JSONObject(rspContent);
                int ret = o.getInt("ret");
                if(ret == 0){
                    gameIconUrl = CommonUtil.htmlDecode(o.optString("logourl",""));
                    gameNameStr = o.optString("title","");
                    gameDetailStr = o.optString("description","");
                    viewHandler.sendEmptyMessage(VIEW_GAME_INFO_WHAT);
                    streamDownload.addDownload(gameIconUrl, AppInfoConfig.getAppId());
                }
                else {
                    CommonUtil.showWaningToast(ShareActivity.this,
                            getString(R.string.sdk_openapi_errorcode_tips, ret));
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.showWaningToast(ShareActivity.this,
                        getString(R.string.sdk_openapi_error_tips));
            }
        }
        @Override
        public void onFailure(SdkCallException e) {
            CommonUtil.showWaningToast(ShareActivity.this,
                    getString(R.string.sdk_openapi_error_tips));
        }
    }
    
    /**
     * Only ret 0 counts as success, giving a toast and the FeedListener notification when a
     * listener is set. Other codes show the code in a toast, and an unparsable reply or onFailure
     * shows the generic error toast.
     */
    class ShareAppCallHandler implements SdkCallbackHandler{
        @Override
        public void onSuccess(final String rspContent, final int statusCode) {
            try {
                JSONObject o = new JSONObject(rspContent);
                int ret = o.getInt("ret");
                if(ret == 0){
                    CommonUtil.showWaningToast(ShareActivity.this, "分享应用成功");
                    FeedListener feedListener = Tencent.getInstance().getFeedListener();
                    if(feedListener != null){
                        feedListener.shareAppSucceedNotify();
                    }
                }else {
                    CommonUtil.showWaningToast(ShareActivity.this,
                            getString(R.string.sdk_openapi_errorcode_tips, ret));
                }
            } catch (Exception e) {
                CommonUtil.showWaningToast(ShareActivity.this,
                        getString(R.string.sdk_openapi_error_tips));
            }
        }
        @Override
        public void onFailure(SdkCallException e) {
            CommonUtil.showWaningToast(ShareActivity.this,
                    getString(R.string.sdk_openapi_error_tips));
        }
    }
}
