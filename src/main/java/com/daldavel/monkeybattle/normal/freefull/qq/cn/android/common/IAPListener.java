/*
 * Receives purchase SDK callbacks and turns each finished init, billing or query into a readable
 * result string. The string is posted as a Message to an IAPHandler, so the result is handled on
 * that handler's own thread. Each message's what code names the callback, and its obj carries the
 * text. The download and apply hooks do nothing.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import billing.purchasesdk.OnPurchaseListener;
import billing.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener  
{  
	private final String TAG = "IAPListener";
	private MainActivity context;
	private IAPHandler  iapHandler;

	/**
	 * The context must be a MainActivity; any other Context throws ClassCastException here.
	 */
	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context    = (MainActivity) context;
		this.iapHandler = iapHandler;
	}
	
	@Override  
	public void onAfterApply() 
	{  
	}  

	@Override  
	public void onAfterDownload() 
	{  
	}  
	
	@Override  
	public void onBeforeApply() 
	{ 
	}  

	@Override  
	public void onBeforeDownload() 
	{  
	}  

	@Override  
	public void onInitFinish(int code) 
	{  
        Log.d(TAG, "Init finish, status code = " + code);  
        
        Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);

		
		// Purchase.getReason maps the status code to text, and all three finish callbacks follow
		// the same prefix-plus-reason pattern.
		String result = "初始化结果：" + Purchase.getReason(code); 
		
		msg.obj = result;
		msg.sendToTarget();
	}  

	@Override  
	public void onBillingFinish(int code, HashMap arg1) 
	{  
        Log.d(TAG, "billing finish, status code = " + code);  
		// The returned HashMap is not read here, so only the status code reaches the handler.
		String result = "订购结果：" + Purchase.getReason(code);
                
        Message msg = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);

		msg.obj = result;
		msg.sendToTarget();
	}  

	@Override  
	public void onQueryFinish(int code, HashMap arg1) 
	{  
			
        Log.d(TAG, "license finish, status code = " + code);  
        
        Message msg = iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
		String result = "查询成功,该商品已购买";
		
     	// Only code 101 keeps the default text and may append details. Any other code replaces it
     	// with the SDK reason; for example, code 0 yields the query prefix plus
     	// Purchase.getReason(0).
     	if (code != 101) {
     	   result = "查询结果：" + Purchase.getReason(code);  
     	}  
     	else {
			// Each detail is appended only when its map entry exists and is not blank, so a
			// missing LeftDay leaves just the OrderID suffix.
			String remaintTime = (String) arg1.get("LeftDay");
			if (remaintTime != null && remaintTime.trim().length() != 0)
				result += ",剩余时间 ： " + remaintTime;
	        String orderID = (String) arg1.get("OrderId");   
			if (orderID != null && orderID.trim().length() != 0) 
				result += ",OrderID ： " + orderID;
     	}
     	msg.obj = result;
		msg.sendToTarget();
	}  
}
