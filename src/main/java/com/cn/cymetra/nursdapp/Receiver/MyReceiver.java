/*
 * Receives a broadcast, shows its "msg" string extra as a toast, and posts a notification that
 * opens RemindActivity. The notification uses the default sound, vibration and lights, and it is
 * dismissed when tapped. Because it is always posted under the same ID, each new one replaces the
 * one before.
 */
package com.cn.cymetra.nursdapp.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.RemindActivity;

public class MyReceiver extends BroadcastReceiver {
	private final static String KEY_COUNT="keyCount";
	/**
	 * count lives in this receiver object, so it only grows across calls on the same instance.
	 */
	private int count;
	/**
	 * A fixed notification ID, so notify replaces the earlier notification instead of adding
	 * another.
	 */
	private final static int ID=1213;
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg =intent.getStringExtra("msg");
		Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
		System.out.println(msg);
		// 设置 Notification，提醒用户获取到了新内容，具体内容点开后可以在界面上看到
		AddNotification(context,msg);
	}
	
	public void AddNotification(Context context,String msg) {
		count++;
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);
    	Notification n = new Notification(); 
	   	n.defaults |= Notification.DEFAULT_SOUND; 
	   	n.defaults |= Notification.DEFAULT_VIBRATE; 
	   	n.defaults |= Notification.DEFAULT_LIGHTS;
	   	int icon = R.drawable.ic_launcher;  
		String tickerText = "爱益生";  
		long when = System.currentTimeMillis();
		n.icon = icon; 
		n.tickerText = tickerText;  
		n.when = when;
		n.flags|=Notification.FLAG_AUTO_CANCEL; 
		Intent it = new Intent(context,RemindActivity.class); 
	    it.setAction("android.intent.action.DATE");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(KEY_COUNT, count);
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent gets the
		// new extras, so the tap delivers the latest count.
		PendingIntent pi = PendingIntent.getActivity(context, 0, it , PendingIntent.FLAG_UPDATE_CURRENT);
		n.extras.putString(Notification.EXTRA_TITLE, tickerText);
		n.extras.putString(Notification.EXTRA_TEXT, msg);
		n.contentIntent = pi;
    	nm.notify(ID, n);
	}
}
