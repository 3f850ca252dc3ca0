/*
 * A started service that only logs its lifecycle calls and refuses binding.
 */
package cneb.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cneb.app.utils.LogTools;

public class CtvitService extends Service {

	public static final String TAG = "CtvitService";

	@Override
	public void onCreate() {
		super.onCreate();
		LogTools.d(TAG, "onCreate() executed");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogTools.d(TAG, "onStartCommand() executed");
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTools.d(TAG, "onDestroy() executed");

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
