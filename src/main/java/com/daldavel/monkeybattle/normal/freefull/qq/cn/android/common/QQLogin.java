/*
 * Activity that checks for an installed QQ login app and, when it is missing or too old, offers to
 * install a copy bundled in assets; otherwise it starts a Tencent SDK login. ForwardSdkHandler
 * receives the outcome. On success it copies the open id and key into static fields, notifies
 * MainActivity and closes; on failure it offers a retry with a fresh handler. Those static fields
 * are the state shared with the rest of the app, and the feed and ad listener callbacks are empty.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.sdk.snsjar.Sdk2OpenSns;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.ad.AdListener;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.FileIoManager;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.viewutil.FeedListener;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QQLogin  extends Activity implements FeedListener,AdListener{

    /**
     * Used both as the asset name to open and as the file name written to external storage, so the
     * two always match.
     */
    public static final String LOGIN_APK_NAME = "qqgame_login.apk";

	/**
	 * Static so they outlive this activity; they are set only on a successful login and stay null
	 * until then.
	 */
	public static String OpenId = null;
	public static String OpenKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setInfoTips();

        // There are three outcomes: no login app installed, one older than version 27, or a
        // current one that starts the login request at once. The first two show the install dialog
        // instead.
        if (Sdk2OpenSns.checkOpenSnsAppExist(this)) {
            if( Sdk2OpenSns.getOpenSnsAppVersion(Tencent.getContext()) < 27) {
                Logger.debug("需要安装新登录器...");
                showInstallLoggerDialog(QQLogin.this,getString(R.string.sdk_need_new_loginer));
            } else {
	            // stays open until the login ends, so that a failure can offer a retry
	            Tencent.getInstance().doRequestLogin(new ForwardSdkHandler(),this.getIntent());
            }
        } else {
            Logger.debug("需要安装登录器...");
            showInstallLoggerDialog(QQLogin.this,Tencent.getContext().getString(R.string.sdk_need_loginer));
        }
    }


    /**
     * Both buttons end this activity: OK first copies the APK and launches the installer, while
     * Cancel shows a warning toast. On cancel, context is cast to Activity, so it must be one; the
     * callers here pass this activity.
     */
    public void showInstallLoggerDialog(final Context context,String message) {
        DialogInterface.OnClickListener installListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                installLoggerFromAssets(context);
                QQLogin.this.finish();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.showWaningToast(context,context.getString(R.string.sdk_need_loginer));
                ((Activity)context).finish();
                QQLogin.this.finish();
            }
        };
        CommonUtil.showAlertDialog(context,context.getString(R.string.sdk_install_dialog_title),
				message,
				context.getString(R.string.sdk_dialog_ok),installListener,
				context.getString(R.string.sdk_dialog_cancel),cancelListener,
                null);
    }

     /**
      * 安装登录器
      * 将assets下的登录器拷贝到SDCARD,并安装
      */
      private static void installLoggerFromAssets(Context context) {
          // If external storage does not exist, the activity is finished with a toast and nothing
          // is copied.
          File sdcardDir = Environment.getExternalStorageDirectory();
          if(!sdcardDir.exists()) {
              CommonUtil.showWaningToast(context, context.getString(R.string.sdk_no_sdcard_error));
              ((Activity) context).finish();
          } else {
              String PATH = sdcardDir.getAbsolutePath() +"/qqsdk/Download/";
              FileIoManager ioManager = new FileIoManager();
              InputStream is = null;
              // An asset that cannot be opened is only logged before returning, so no install
              // starts; the dialog's OK handler still finishes the activity afterwards.
              try {
                  is = context.getAssets().open(LOGIN_APK_NAME);
              } catch (IOException e) {
                  Logger.error("on OpenApiSdk.getAssets.open IOException,msg:"+e.getMessage());
                  return;
              }
              // The copy is written before the install intent points at PATH plus the APK name.
              ioManager.saveAssertFile2OtherPath(is,PATH,LOGIN_APK_NAME);
              Logger.debug("存储完成");

              Intent intent = new Intent(Intent.ACTION_VIEW);
              // The package-archive MIME type lets the system installer handle this view intent.
              intent.setDataAndType(Uri.fromFile(new File(PATH+LOGIN_APK_NAME)), "application/vnd.android.package-archive");
              context.startActivity(intent);
              // The flag is set only after startActivity returns, so an exception thrown there
              // leaves it unchanged.
              Tencent.mStartInstallLoginer = true;
          }
      }


      /**
       * 拼装当前配置与登录渠道的提示信息
       */
      public void setInfoTips(){
          // Assembles lines with the app id and key, the configured platform id, and the current
          // login source once an open id exists. It then adds the environment, the long connection
          // proxy and the SDK version. An unrecognized configured platform id stops it right after
          // the error line.
          StringBuilder sb = new StringBuilder();

          String appid = AppInfoConfig.getAppId();
          sb.append("Appid: "+appid);
          sb.append("\n");

          String appkey = AppInfoConfig.getAppKey();
          sb.append("AppKey: "+appkey);
          sb.append("\n");

          String basePlatformId = AppInfoConfig.getPLATFORM_ID();
          if( basePlatformId.equals("1002")){
              sb.append("配置为Qzone版渠道");
          } else if( basePlatformId.equals("1012")){
              sb.append("配置为Qzone独立版渠道");
          } else if( basePlatformId.equals("1003")){
              sb.append("配置为大厅渠道");
          } else if( basePlatformId.equals("1009")){
              sb.append("配置为大厅独立版渠道");
          } else {
              sb.append("渠道platformId配置出错");
              return;
          }

          sb.append(basePlatformId);
          sb.append(", ");

          // The login source is looked up only when an open id exists; a current platform id
          // matching none of the four cases appends nothing.
          if( !TextUtils.isEmpty(Tencent.getInstance().getOpenId())){
              String nowPlatformId = Tencent.getInstance().mOauth.getPlatformId();
              if( nowPlatformId.equals("1002")){
                  sb.append("现从Qzone登录");
              } else if( nowPlatformId.equals("1012")){
                  sb.append("现从登录器登录");
              } else if( nowPlatformId.equals("1003")){
                  sb.append("现从大厅登录");
              } else if( nowPlatformId.equals("1009")){
                  sb.append("现从登录器登录");
              }
          }
          sb.append("\n");

          boolean isTest = AppInfoConfig.isTestEnvironment();
          if( isTest ){
              sb.append("连接测试环境");
          } else {
              sb.append("连接正式环境");
          }
          sb.append(",");

          // LONG_CONNECT_TYPE values 0 and 1 select a named proxy, and any other value is reported
          // as not configured.
          if( AppInfoConfig.getLONG_CONNECT_TYPE() == 0 ){
              sb.append("长连接代理:深圳");
          } else if( AppInfoConfig.getLONG_CONNECT_TYPE() == 1 ){
              sb.append("长连接代理:北京");
          } else {
              sb.append("长连接代理:没有配置");
          }
          sb.append("\n");

          sb.append("SDK版本号:TQ.1.4");

      }
      
      
      private class ForwardSdkHandler implements SdkCallbackHandler {

          @Override
          public void onSuccess(String rspContent, int statusCode) {

              // Run again so the tips reflect the platform of the login that just completed.
              setInfoTips();
              CommonUtil.showWaningToast(QQLogin.this,"登录成功");
              Log.i("openid ","openid  = "+Tencent.getInstance().getOpenId());
              Log.i("openkey","openkey received");

				// The statics are assigned before MainActivity.QQLoginSuccess is called, so they
				// already hold the new values during that call.
				OpenId = Tencent.getInstance().getOpenId();
				OpenKey = Tencent.getInstance().getOpenKey();
				MainActivity.QQLoginSuccess();

              QQLogin.this.finish();
          }

          @Override
          public void onFailure(SdkCallException ex) {

              // The activity is not finished here, because it has to stay up to host the retry
              // dialog.
              CommonUtil.showWaningToast(QQLogin.this,"登录失败");
              CommonUtil.showAlertDialog(QQLogin.this,
                      "",
                      "登录失败,是否要重新登录",
                      "确定",new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              // The SDK context is reset to this activity before every retry, and
                              // a new ForwardSdkHandler is passed. Repeated failures therefore
                              // keep offering retries until Cancel is pressed.
                              Tencent.setContext(QQLogin.this);
                              Tencent.getInstance().doRequestLogin(
                                      new ForwardSdkHandler(),
                                      QQLogin.this.getIntent());
                          }
                      },
                      "取消",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              QQLogin.this.finish();
                          }
                      },
                      null);
          }

      }

      /**
       * Ad and feed callbacks required by the implemented interfaces; none of them does anything.
       */
      @Override
      public void onReceiveFailed(int errorCode) {
      }

      @Override
      public void onReceiveAdSucceed() {
      }

      @Override
      public void shareAppSucceedNotify() {
      }

      @Override
      public void inviteInstallSucceedNotify(ArrayList<UserInfo> friends) {
      }

      @Override
      public void freeGiftSucceedNotify(ArrayList<UserInfo> friends) {
      }

      @Override
      public void appRequestSucceedNotify(ArrayList<UserInfo> friends) {
      }
}
