/*
 * Splash screen that resets Tencent and configures it from its launch intent, shows a Qzone or
 * hall layout by platform, and after two seconds hands off to the app's own main activity.
 */
package com.tq.tencent.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.sdk.R;

public class SplashAppActivity extends Activity {
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// The target is resolved by action, e.g. package com.example.game gives
					// com.example.game_main, with the default category and this intent's extras;
					// finish() drops the splash from the back stack. If no such activity exists, a
					// warning toast says the manifest lacks it.
					Intent intent = new Intent(getApplication()
							.getPackageName() + "_main");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtras(getIntent());
					startActivity(intent);
					finish();
				} catch (Exception e) {
					CommonUtil
							.showWaningToast(
									SplashAppActivity.this,
									"出错了!!  AndroidMainfest.xml中没有配置action为"
											+ getApplication()
													.getPackageName()
											+ "_main"
											+ " ,且category为default类型的Activity. 请参考文档进行配置");
				}
				
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tencent.reset();
		Tencent.setContext(this);
		OpenApiSdk.setPlatformFromIntent(getIntent());
		if (OpenApiSdk.isQzone()) {
			setContentView(R.layout.sdk_splash_qzone);
		} else {
			setContentView(R.layout.sdk_splash_qqhall);
		}

		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	public static String getAllAppInfo() {
		return AppInfoConfig.createAllAppInfo();
	}

}
