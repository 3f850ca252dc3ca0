/*
 * Starts CtvitService when the system reports boot completion or a mounted storage medium; both
 * actions launch the same service, and the received action is logged whatever it is.
 */
package cneb.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cneb.app.service.CtvitService;
import cneb.app.utils.LogTools;

public class CtvitReceiver extends BroadcastReceiver {

	private static final String TAG = "CtvitReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			context.startService(new Intent(context, CtvitService.class));
			LogTools.e("TAG", "AAAAAA开机自动服务自动启动.....");
		} else if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
			context.startService(new Intent(context, CtvitService.class));
			LogTools.e("TAG", "AAAAAAsd卡装载成功.....");
		}
		// Runs for every delivered action, including ones neither branch matched.
		Log.e(TAG, "AAAAAAAAAA[CtvitReceiver] onReceive - " + intent.getAction());
	}
}
