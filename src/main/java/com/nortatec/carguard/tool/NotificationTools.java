package com.nortatec.carguard.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nortatec.cargard.R;
import com.nortatec.carguard.activity.MainActivity;

public class NotificationTools {
	/**
	 * Every call without an explicit id uses this value, so each such notification replaces the
	 * previous one.
	 */
	private static int defaultId = 2321;
	
	/**
     * 发push 提示
     * 
     * @param context
     * @param cont 要提示的内容
     */
    public static void sendPushNotification(Context context, String cont) {
    	sendPushNotification(context, cont, defaultId);
    }
	
    /**
     * 发push 提示
     * 
     * @param context
     * @param cont 要提示的内容
     * @param nId 消息 提示Id
     */
    public static void sendPushNotification(Context context, String cont, int nId) {
    	Intent intent = new Intent(context, MainActivity.class);
    	// The only difference from showNOCheckNotification is this extra: 1 here and 0 there.
    	intent.putExtra("jump_to_maintab", MainActivity.SERVICE_ACTIVITY);
    	sendPushNotification(context, cont, nId, intent);
    }
    
    /**
     * 发push 提示
     * 
     * @param context
     * @param cont 要提示的内容
     * @param nId 消息 提示Id
     * @param intent 点击提示后启动的Intent
     */
    public static void sendPushNotification(Context context, String cont, int nId, Intent intent) {
    	NotificationManager ntfManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling first makes a repeated id sound, vibrate and show its ticker again
			// instead of updating silently.
			ntfManager.cancel(nId);
			Notification ntf = new Notification();
			ntf.icon = R.drawable.push_notification_iocn;
			ntf.tickerText = cont;
			ntf.defaults |= Notification.DEFAULT_SOUND;
			ntf.defaults |= Notification.DEFAULT_VIBRATE;
			ntf.defaults |= Notification.DEFAULT_LIGHTS;
			ntf.flags |= Notification.FLAG_AUTO_CANCEL;
			String messageTitle = context.getResources().getString(
					R.string.app_name);
			ntf.setLatestEventInfo(context, messageTitle, cont, null);
			// Extras are not part of PendingIntent matching. The notification id is the request
			// code, so a call cancels only the previous PendingIntent of the same id.
			PendingIntent ntPendIntent = PendingIntent.getActivity(context, nId,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			ntf.contentIntent = ntPendIntent;
			ntfManager.notify(nId, ntf);
    }
    
    /**
     * 发push 提示
     * 
     * @param context
     * @param cont 要提示的内容
     */
    public static void showNOCheckNotification(Context context, String cont) {
    	Intent intent = new Intent(context, MainActivity.class);
    	intent.putExtra("jump_to_maintab", MainActivity.CHECK_ACTIVITY);
    	sendPushNotification(context, cont, defaultId, intent);
    }
}
