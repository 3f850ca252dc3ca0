/*
 * Checks storage read and write permissions on Android M and later, then loads database data and
 * picks the first screen to show. When all permissions are granted, or the device is older than M,
 * init runs. A returning user is routed after half a second. A first launch gets a swipeable guide
 * whose last page leaves it. The stored flag "V3_1_3FCOUSRECOMCHANNEL" decides whether
 * SelfConcernActivity has already been shown. A denied permission leads to a non-cancelable dialog
 * that either quits or opens this app's system settings.
 */
package cneb.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import cneb.app.R;
import cneb.app.adapter.GuidePagerAdapter;
import cneb.app.utils.DBTools;
import cneb.app.utils.LogTools;
import cneb.app.utils.PermissionsChecker;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
	
	private final static String TAG = "SplashActivity";
	
	/**
	 * Read in init from the stored key "isFirst", defaulting to true, so a launch with nothing
	 * stored shows the guide; this class only reads it.
	 */
	private boolean isFirst;
	private SharePersistent persistent = SharePersistent.getInstance();
	
	
	private ImageView imageView;
	
	private ViewPager pager;
	private GuidePagerAdapter adapter;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Guide pages in display order; only the last one gets the click handler that leaves the
	 * guide, so appending an image moves the exit to the new last page.
	 */
	int[] pic = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3,
			R.drawable.guide4, R.drawable.guide5};
	
	/**
	 * onRequestPermissionsResult matches this code; any other code falls into the
	 * missing-permission dialog.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static final String PACKAGE_URL_SCHEME = "package:";  // 方案
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    
    // 需要动态申请的权限
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    
    // 缺少权限时的提示对话框
	private AlertDialog.Builder mPermissDialog = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_guide);
		
		// Below M, permissions are granted at install time, so init runs straight away.
		if( Tools.getAndroidSDKVersion() >= Build.VERSION_CODES.M ) {
			LogTools.d(TAG, "\u52a8\u6001\u68c0\u67e5\u6743\u9650\u5f00\u59cb...");
			
			if (mPermissionsChecker == null) {
				mPermissionsChecker = new PermissionsChecker(this);
			}
			/**
			 *  判断缺少及获取权限
			 */
	        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
	            // init is deferred here and runs only from onRequestPermissionsResult once every
	            // permission is granted.
	            requestPermissions(PERMISSIONS); // 请求权限
	        } else {
	        	init();
	        }
			
		} else {
			init();
		}

	}
	
	private void init() {
		// Loads database data before reading the flag and building views; this is the single entry
		// point used by every launch path.
		DBTools.initDBData(this);
		isFirst = persistent.getBoolean(this, "isFirst", true);
		initViews();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this); // 极光推送
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this); //极光推送
		MobclickAgent.onPause(this); // 友盟统计
	}
	
	/**
	 * 初始化
	 */
	private void initViews() {
		imageView = (ImageView) findViewById(R.id.welcome_image);
		LogTools.d(TAG, isFirst);
		// A returning user sees the welcome image for 500 ms before being routed.
		if (!isFirst) {
			imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The flag is set to true before SelfConcernActivity starts with
					// sIsFirstUseApp, so the next launch takes the HomeActivity branch instead.
					if( !SharePersistent.getInstance().getBoolean(SplashActivity.this, "V3_1_3FCOUSRECOMCHANNEL", false) ){
						SharePersistent.getInstance().putBoolean(SplashActivity.this, "V3_1_3FCOUSRECOMCHANNEL", true);
						//首次跳转入口，进入推荐关注频道
						Intent intent = new Intent(SplashActivity.this, SelfConcernActivity.class);
						intent.putExtra("sIsFirstUseApp", true);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
						startActivity(intent);
						SplashActivity.this.finish();
					}
				}
			}, 500);
		} else {
			// On first launch the welcome image is hidden after 1000 ms while the guide pages are
			// built below.
			imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					imageView.setVisibility(View.GONE);
				}
			}, 1000);

			for (int i = 0; i < pic.length; i++) {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setBackgroundDrawable(getResources().getDrawable(pic[i]));
				// For example, with five images only index 4 gets the handler; it marks the
				// recommendation screen as shown so later launches go to HomeActivity.
				if (i == pic.length - 1) {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//首次跳转入口，进入推荐关注频道
							SharePersistent.getInstance().putBoolean(SplashActivity.this, "V3_1_3FCOUSRECOMCHANNEL", true);
							Intent intent = new Intent(SplashActivity.this, SelfConcernActivity.class);
							intent.putExtra("sIsFirstUseApp", true);
							startActivity(intent);
							finish();
						}
					});
				}
				viewList.add(iv);
			}

			pager = (ViewPager) findViewById(R.id.guide_pager);
			adapter = new GuidePagerAdapter(viewList);
			// Each guide page is a full-size ImageView built above, handed to the pager in order.
			pager.setAdapter(adapter);
		}
	}


    /**
     * 请求权限
     */
    private void requestPermissions(String... permissions) {  
        // The answer arrives in onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);  
    } 
    
    
    /**
     * 检测结果回调
     */
    @Override  
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {  
        // A denied permission shows the dialog that leads to quit or to the app's settings.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {  
        	LogTools.d(TAG, "\u83b7\u53d6\u5230\u6240\u6709\u6743\u9650\u6210\u529f...");
        	// This is the only place init runs after a runtime request.
        	init();
        } else {
        	showMissingPermissionDialog();
        }  
    }  
    
    /**
     * 判断是否获取到了所有权限
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {  
        // An empty result array skips the loop and counts as all granted.
        for (int grantResult : grantResults) {  
            if (grantResult == PackageManager.PERMISSION_DENIED) {   
                return false;  
            }  
        }  
        return true;  
    }  
      
    /**
     * 显示提示对话框
     */
	private void showMissingPermissionDialog() {
		
		// A new builder is made on each call, so each denial shows a new dialog.
		mPermissDialog = new AlertDialog.Builder(this); 
		mPermissDialog.setTitle(R.string.help);
		mPermissDialog.setMessage(R.string.string_help_text);
		mPermissDialog.setNegativeButton(R.string.quit,new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { // 关闭dialog 
				dialog.dismiss(); 
				
				// Closes the splash screen without ever running init.
				finish();

				
			}
		});
	
		mPermissDialog.setPositiveButton(R.string.settings,new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				// Opens this app's system details page, where the user can grant the permissions
				// by hand.
				startAppSettings(); 
			}
		});
		
		// Back and outside taps cannot dismiss it, so the user must choose quit or settings.
		mPermissDialog.setCancelable(false);
		mPermissDialog.show();
	}
      
    /**
     * 启动应用的设置
     */
    private void startAppSettings() {  
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
        // For example, a package named a.b gives the URI "package:a.b", the form the
        // details-settings action expects.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));  
        startActivity(intent);  
    } 

}
