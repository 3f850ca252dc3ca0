/*
 * Drives the rear camera's flash as either a steady light or a repeating SOS blink pattern,
 * toggled by two text buttons. onResume opens a back-facing camera and picks torch or on mode, and
 * onStop turns off whichever mode is active and releases the camera. The SOS pattern runs on a
 * Timer thread that calls openLight and closeLight directly, sharing the Camera parameters and the
 * isForceStop and hasStopped flags with the UI thread. The two modes exclude each other: while one
 * runs, the other button is made unclickable and its click returns early.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FlashLightActivity extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback{
	private static final long TIMEGAP200 = 200;
	private static final long TIMEGAP300 = 300;
	private static final long TIMEGAP400 = 400;
	private static final long TIMEGAP500 = 500;
	private static final long TIMEGAP1300 = 1300;
	/**
	 * Used as the delay before the first SOS run starts.
	 */
	private static final long LONGTIMEGAP = 1000;
	private static final long SHORTTIMEGAP = 300;
	/**
	 * Period passed to the Timer. One run sleeps about 1500 + 2100 + 2300 = 5900 ms (for example,
	 * the first group is 2×(200+200) + 200 + 500), which is longer than this, so on Timer's single
	 * thread the next run begins as soon as the previous one ends.
	 */
	private static final long ONE_CIRCLE = 4700;
	private Camera mCamera;
	private Camera.Parameters parameters;
	private Camera.CameraInfo cameraInfo;
	private TextView tvLight,tvSos;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private String flashOnMode;	//开灯模式
	private Timer timer;
	private MySosTimer mst;
	/**
	 * Checked between the SOS steps on the timer thread; the run that sees it clears it and
	 * returns.
	 */
	private boolean isForceStop = false;	//标记是否强制停止布灵布灵闪
	/**
	 * While true, openLight and closeLight only edit the parameters and never touch mCamera, which
	 * onStop releases and nulls.
	 */
	private boolean hasStopped = false;	//标记是否在onStop的后面再调用openlight
	/**
	 * Cleared when no back camera could be opened; onClick then only shows a toast.
	 */
	private boolean hasCamera = true;	//标记是否有闪光灯
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				tvSos.setText(R.string.sos_flash_light_ing);
				break;
			case 111:
				tvSos.setText(R.string.sos_flash_light);
				break;
			case 222:	//延迟停止闪光灯，停留200ms
				closeLight();
				break;
			default:
				break;
			}
			
		};
	};
	private boolean isLight = false,isSos = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_light);
		//长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		initEvent();
	}
	
	
	/**
	 * The first pattern starts after LONGTIMEGAP, so the label and toast change before the flash
	 * does.
	 */
	private void startSos(){
		if (isLight) {
			tvLight.setText(R.string.flash_light_off);
			isLight = false;
		}
		mst = new MySosTimer();
		timer = new Timer();
		timer.schedule(mst, LONGTIMEGAP, ONE_CIRCLE);
		isSos = true;
		mhandler.sendEmptyMessage(110);
		Toast.makeText(this, R.string.toast_start_sos, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Cancelling the Timer does not interrupt a run already in progress; callers set isForceStop
	 * first so that run ends at its next check.
	 */
	private void stopSos(){
		timer.cancel();
		mst.cancel();
		mst = null;
		isSos = false;
		mhandler.sendEmptyMessage(111);
		mhandler.sendEmptyMessageDelayed(222, 200);
		Toast.makeText(this, R.string.toast_stop_sos, Toast.LENGTH_SHORT).show();
	}
	
	private class MySosTimer extends TimerTask{

		@Override
		public void run() {
			// Three short, three long and three short flashes, the Morse S, O, S groups, with a
			// longer dark gap after each group.
			for (int i = 0; i < 2; i++) {	//开两次，200ms一次
				if (isForceStop) {
					isForceStop = false;
					return;
				}
				openLightForTime(TIMEGAP200);
				closeLightForTime(TIMEGAP200);
			}
			if (isForceStop) {
				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP200);
			if (isForceStop) {
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP500);
			for (int i = 0; i < 2; i++) {	//开两次，400ms一次
				if (isForceStop) {
					isForceStop = false;
					return;
				}
				openLightForTime(TIMEGAP400);
				closeLightForTime(TIMEGAP200);
			}
			if (isForceStop) {
				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP400);
			if (isForceStop) {
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP500);
			for (int i = 0; i < 2; i++) {	//开两次，200ms一次
				if (isForceStop) {
					isForceStop = false;
					return;
				}
				openLightForTime(TIMEGAP200);
				closeLightForTime(TIMEGAP200);
			}
			if (isForceStop) {
				isForceStop = false;
				return;
			}
			openLightForTime(TIMEGAP200);
			if (isForceStop) {
				isForceStop = false;
				return;
			}
			closeLightForTime(TIMEGAP1300);
		}
		/**
		 * If the sleep is interrupted, the exception is only printed and the step ends early.
		 */
		private void openLightForTime(long time){
			openLight();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		private void closeLightForTime(long time){
			closeLight();
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	/**
	 * The parameters are always updated, so the chosen flash mode survives a stop. A preview is
	 * started on the holder's surface on every call.
	 */
	private void openLight(){
		parameters.setFlashMode(flashOnMode);
		if (!hasStopped) {
			mCamera.setParameters(parameters);
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.startPreview();	
		}
	}
	/**
	 * Only the flash mode changes; the preview started by openLight keeps running.
	 */
	private void closeLight(){
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		if (!hasStopped) {
			mCamera.setParameters(parameters);
		}
	}
	
	/**
	 * 初始化相机
	 */
	@SuppressLint("NewApi")
	private void initCamera() {
		// Each back-facing camera is opened in turn. flashOnMode is chosen only once, preferring
		// torch and otherwise falling back to FLASH_MODE_ON.
		int numberOfCameras = Camera.getNumberOfCameras(); // 获取摄像头个数
		cameraInfo = new Camera.CameraInfo();
		for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
			Camera.getCameraInfo(cameraId, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					mCamera = Camera.open(cameraId);
					if (flashOnMode == null) {
						if(mCamera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)){
								flashOnMode = Camera.Parameters.FLASH_MODE_TORCH;
						}else{
							flashOnMode = Camera.Parameters.FLASH_MODE_ON;
						}
					}
				} catch (RuntimeException e) {
					hasCamera = false;
					Toast.makeText(this, "没有找到闪光灯，本功能无法使用", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
		// Reached when no back camera exists or the open failed; the activity closes itself.
		if (mCamera == null) {	// 设备后置摄像头为空
			hasCamera = false;
			Toast.makeText(this, "没有找到闪光灯，本功能无法使用", Toast.LENGTH_SHORT).show();
			FlashLightActivity.this.finish();
			return;
		}
		// This one snapshot is reused and modified by every later openLight and closeLight call.
		parameters = mCamera.getParameters(); // 获得摄像头的参数
	}
	private void initEvent(){
		tvLight.setOnClickListener(this);
		tvSos.setOnClickListener(this);
	}
	
	
	private void initView(){
		setTittle();
		showBack();
		tvLight = (TextView) findViewById(R.id.tv_flash_light);
		tvSos = (TextView) findViewById(R.id.tv_sos_flash);
		surfaceView = (SurfaceView) findViewById(R.id.sv_flash);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}
	private void setTittle(){
		setTopTitle(R.string.tittle_flash_light);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Opens the camera when none is held: on the first resume, and after onStop has released
		// it. A resume without a stop keeps the camera it holds. hasStopped is cleared only after
		// the reopen.
		if (mCamera == null) {
			initCamera();
		}
		hasStopped = false;
	}
	@Override
	protected void onStop() {
		// Set first, so the closeLight calls below and any SOS step still running leave the camera
		// alone while it is released.
		hasStopped = true;
		if(isSos){
			tvLight.setClickable(true);
			isForceStop = true;
			//强制停止布灵布灵闪
			stopSos();
			Drawable top = getResources().getDrawable(R.drawable.sos_flash_screen);
			setTopDrawable(tvSos, top);
		}
		if (isLight) {
			tvSos.setClickable(true);
			closeLight();
			tvLight.setText(R.string.flash_light_off);
			isLight = false;
			Drawable top = getResources().getDrawable(R.drawable.flash_light);
			setTopDrawable(tvLight, top);
		}
		if (mCamera!=null) {
			mCamera.release();
			mCamera = null;
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Keeps any late SOS step from touching a camera that onStop has already released.
		hasStopped = true;
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// No camera was opened, so neither mode can run.
		if (!hasCamera) {
			Toast.makeText(this, "没有找到闪光灯，本功能无法使用", Toast.LENGTH_SHORT).show();
			return;
		}
		Drawable top;
		switch (v.getId()) {
		case R.id.tv_flash_light://点击闪光灯
			// The steady light is ignored while SOS is running.
			if (isSos) {
				return;
			}
			if (!isLight) {
				//如果闪光灯没亮,则亮
				openLight();
				tvLight.setText(R.string.flash_light_on);
				isLight = true;
				tvSos.setClickable(false);
				top = getResources().getDrawable(R.drawable.light_press);
			}else {
				//如果闪光灯亮了,则暗
				tvSos.setClickable(true);
				closeLight();
				tvLight.setText(R.string.flash_light_off);
				isLight = false;
				top = getResources().getDrawable(R.drawable.flash_light);
			}
			setTopDrawable(tvLight, top);
			break;
		case R.id.tv_sos_flash:	//点击SOS
			if(isLight){
				return;
			}
			if (!isSos) {	//sos模式开始
				// Clears a flag that an earlier stop may have left set, so the first new run is
				// not cut short.
				isForceStop = false;
				startSos();
				tvLight.setClickable(false);
				top = getResources().getDrawable(R.drawable.sos_press);
			}else{			//sos模式暂停
				tvLight.setClickable(true);
				isForceStop = true;
				stopSos();
				top = getResources().getDrawable(R.drawable.sos_flash_screen);
			}
			setTopDrawable(tvSos, top);
			break;
		default:
			break;
		}
	}
	private void setTopDrawable(TextView tv,Drawable top){
		// 这一步必须要做,否则不会显示.
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		tv.setCompoundDrawables(null, top, null, null);
	}
	
}
