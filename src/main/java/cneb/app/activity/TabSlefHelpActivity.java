/*
 * Shows a grid of self-help tools and runs the one tapped. MenuAdapter pairs imageRes and textRes
 * by index, and onItemClick dispatches by the same positions. A tap may open an activity, toggle a
 * looping alarm sound, place a call or open the identity card screens. The alarm state in mPlayer,
 * isPlaying and currentVolume is shared by grid item 2 and the observer attached in onCreate and
 * detached in onDestroy. Playing raises the music stream to maximum, and pausing or releasing puts
 * the saved volume back.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import java.io.IOException;

public class TabSlefHelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private GridView mGridView;
	private MenuAdapter mMenuAdapter;
	
	/**
	 * Both arrays must have the same length and order; getCount uses imageRes.length, so a shorter
	 * textRes would throw in getView, and the positions must match the cases in onItemClick.
	 */
	private int[] imageRes = {R.drawable.tool_sos,R.drawable.tool_voice,R.drawable.tool_hf,
			R.drawable.tool_flash_light,R.drawable.tool_ooz,R.drawable.tool_night,R.drawable.tools_help_idcard,R.drawable.tools_help_meaasge};
	private int[] textRes = {R.string.selfhelp_menu1,R.string.selfhelp_menu2,R.string.selfhelp_menu3,
			R.string.selfhelp_menu4,R.string.selfhelp_menu5,R.string.selfhelp_menu6,R.string.selfhelp_menu7,R.string.selfhelp_menu8};
	
	/**
	 * Created on the first play and set back to null by releaseMedia.
	 */
	private MediaPlayer mPlayer;
	/**
	 * True from playMedia until stopMedia or releaseMedia; it drives the toggle and whether volume
	 * must be restored.
	 */
	private boolean isPlaying = false;
	private AudioManager audioManager;// 音频管理器
	/**
	 * Music stream volume saved just before it is raised to maximum.
	 */
	private int currentVolume;// 当前音量
	private SharePersistent instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_slef_help);
		mGridView = (GridView) findViewById(R.id.selfhelp_list);
		mGridView.setOnItemClickListener(this);
		mMenuAdapter = new MenuAdapter();
		mGridView.setAdapter(mMenuAdapter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AppObserverFactory.getInstance().attach(mIAppObserver);
		instance = SharePersistent.getInstance();
	}


	@Override
	public void onStop() {
		// Releases the player before the activity stops so the sound ends and volume is restored;
		// the next play builds a new player.
		releaseMedia();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppObserverFactory.getInstance().detach(mIAppObserver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (position) {
		case 0://一键SOS
			// SOS needs a logged-in user; otherwise a not-logged-in toast is shown.
			if (isLogin()) {
				Intent intent0 = new Intent(TabSlefHelpActivity.this,OneKeySosActivity.class);
				startActivity(intent0);	
			} else {
				ToastUtils.showToast(TabSlefHelpActivity.this, Tools.getStr(this, R.string.notLoginTips));
			}
			break;
			
		case 1://语音求助
			Intent intent1 = new Intent(TabSlefHelpActivity.this,YuyinHelpActivity.class);
			startActivity(intent1);	
			
			break;
		case 2://循环播放提示音
			// Only the tapped cell's icon is swapped to reflect the play state.
			ImageView iv = (ImageView) v.findViewById(R.id.self_menu_img);
			if (!isPlaying) { 
				iv.setImageResource(R.drawable.hf_clicked);//设置播放时的图片；
				playMedia();
			} else {
				iv.setImageResource(R.drawable.tool_hf);
				stopMedia();
			}
			
			break;
		case 3://手电筒
			
			Intent intent3 = new Intent(TabSlefHelpActivity.this,FlashLightActivity.class);
			startActivity(intent3);	
			
			break;
		case 4://拨打110
			try {
				// ACTION_CALL dials at once; without call permission a SecurityException is caught
				// and a short toast shown.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:110")));
			} catch (SecurityException e) {
				Toast.makeText(TabSlefHelpActivity.this, "\u93b7\u3125\u5f7f\u93c9\u51ae\u6aba\u741a\ue0a3\u5ac6\u7f01\u6fd3\u7d1d\u93c3\u72b3\u7876\u7039\u5c7e\u579a\u93b7\u3125\u5f7f", Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			Intent intent5 = new Intent(TabSlefHelpActivity.this,NightSosActivity.class);
			startActivity(intent5);	
			
			break;
		case 6:
			EnterIdentity();

			break;
		case 7:
			System.nanoTime();
			Intent intent2 = new Intent(TabSlefHelpActivity.this,VoiceHelpSmsActivity.class);
			startActivity(intent2);	
			
			break;
		}		
	}
	
	class MenuAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			// Returns the drawable id for the position, boxed as Integer.
			return imageRes[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused and its icon and text are rebound for the new position.
			if(convertView == null){
				convertView = LayoutInflater.from(TabSlefHelpActivity.this).inflate(R.layout.selfhelp_menu_item, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.self_menu_img);
			TextView tv = (TextView) convertView.findViewById(R.id.selfhelp_menu_text);
			iv.setBackgroundDrawable(getResources().getDrawable(imageRes[position]));
			tv.setText(textRes[position]);
			return convertView;
		}
		@Override
		public int getCount() {
			return imageRes.length;
		}

	}

	private void EnterIdentity() {

		// When "is_setup" is true, the stored profile strings, which default to empty, go to
		// LostIdentityPhotoActivity with is_slefhelp_enter; otherwise LostIdentityCardActivity
		// opens.
		boolean isSetup = instance.getBoolean(this, "is_setup", false);
		String head_path = instance.getString(this, "head_path", "");
		String name = instance.getString(this, "name", "");
		String phone = instance.getString(this, "phone", "");
		String other_phone = instance.getString(this, "other_phone", "");
		Intent intent;
		if (isSetup) {
			intent = new Intent(this, LostIdentityPhotoActivity.class);
			intent.putExtra("head_path", head_path);
			intent.putExtra("name", name);
			intent.putExtra("phone", phone);
			intent.putExtra("other_phone", other_phone);
			intent.putExtra("is_slefhelp_enter", true);
		} else {
			intent = new Intent(this, LostIdentityCardActivity.class);
		}
		startActivity(intent);

	}

	private void stopMedia() {
		// Pauses rather than stops, so playMedia can resume the same player with start; volume is
		// restored only while it is playing.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPlaying = false;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);//暂停后恢复系统音量
		}
	}
	
	private void releaseMedia() {
		// Volume is restored only when playing, since currentVolume is set only when a play
		// starts.
		if (isPlaying) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);//停止后恢复系统音量
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			isPlaying = false;
		}
	}

	private void playMedia() {
		if (mPlayer == null) {
			AssetManager am = this.getAssets();
			try {
				// The looping sound comes from the asset hf.mp3, read through its file descriptor
				// with offset and length and prepared synchronously.
				AssetFileDescriptor afd = am.openFd("hf.mp3");
				mPlayer = new MediaPlayer();
				mPlayer.reset();
				mPlayer.setDataSource(afd.getFileDescriptor(),
						 afd.getStartOffset(), afd.getLength());
				mPlayer.setLooping(true);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			mPlayer.start();
		}
		// For example, at volume 5 of a maximum 15, currentVolume becomes 5, the stream is set to
		// 15, and stopping sets it back to 5.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//记录当前音量，暂停时恢复
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);//播放时设置音量最大；
			isPlaying = true;
	}

	private IAppObserver mIAppObserver = new IAppObserver() {
		@Override
		public void update(int key, Object paramObject) {
			switch (key) {
			// The caller must pass an ImageView; this toggles the same player and isPlaying as
			// grid item 2, so either control can stop sound started by the other.
			case Consts.sSelfHelpSFSound:
				ImageView iv = (ImageView) paramObject;
				 if (!isPlaying) {
					iv.setImageResource(R.drawable.icon_highsound_press);
					playMedia();
				} else {
					iv.setImageResource(R.drawable.icon_highsound);
					stopMedia();
				}
				break;
			}
		}
	};

}
