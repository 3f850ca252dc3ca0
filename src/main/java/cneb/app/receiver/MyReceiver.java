/*
 * Reacts to system connectivity changes and JPush broadcasts. A connectivity change is forwarded
 * to the app's observers through AppObserverFactory, and the JPush actions are mostly logged from
 * their extras. An opened notification launches HomeActivity carrying the push extras. The
 * connectivity check is a separate if, so that action also runs through the JPush chain and ends
 * in its final else branch.
 */
package cneb.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import cneb.app.Consts;
import cneb.app.activity.HomeActivity;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.LogTools;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras are read once here and shared by every JPush branch below.
		Bundle bundle = intent.getExtras();

		if (intent.getAction().equals(NET_CHANGE_ACTION)) {
			/**
			 * 网络发生变化
			 */
			LogTools.d(TAG, "网络发生变化...", intent.getAction());
			// Observers receive only the event key Consts.sNET_CHANGE; the data argument is null.
			AppObserverFactory.getInstance().notifyAppObservers(Consts.sNET_CHANGE, null);
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogTools.e(TAG, "JPush用户注册成功 " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			String filePath = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);

			LogTools.d(TAG, "接受到推送下来的自定义消息", "title:" + title, "message:" + message, "extras:" + extras, "contentType:" + contentType, "filePath:" + filePath, "msgId:" + msgId);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// The notification id is an int extra, unlike the string fields read next.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogTools.d(TAG, "接收到推送下来的通知", "推送下来的通知的ID: " + notifactionId, "title:" + title, "message:" + message, "extras:" + extras);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogTools.d(TAG, "用户点击打开了通知", "推送下来的通知的ID: " + notifactionId, "title:" + title, "message:" + message, "extras:" + extras);

			Intent i = new Intent(context, HomeActivity.class); // 自定义打开的界面
			// Copies every push extra, including the notification title, alert and custom extras,
			// so HomeActivity can read them.
			i.putExtras(bundle);
			// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP brings
			// an existing HomeActivity forward by removing the activities above it in its task.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Unlike the other branches, this flag is read straight from the intent, defaulting to
			// false when absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra, each prefixed by a newline; the notification id is read as an
		// int, the connection flag as a boolean and everything else as a string. A null bundle
		// gives an empty string.
		if (bundle == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
