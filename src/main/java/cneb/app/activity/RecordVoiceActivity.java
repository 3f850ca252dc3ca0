/*
 * Records a voice clip, plays it back, deletes it, or saves it under a user-chosen name, reporting
 * the saved name back to the calling screen. Tapping the record button toggles startRecord and
 * stopRecord, and stopRecord receives the clip's file path through the SavePath callback. While
 * recording, a popup shows a volume image that the handler switches using decibel values reported
 * by AudioUtil. The flags isRecord, hasRecord and isPlaying are shared by every click branch and
 * lifecycle method to decide what each button may do. Saving renames the clip into a storage
 * directory, sets result code 11 and finishes the activity.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.R;
import cneb.app.utils.AudioUtil;
import cneb.app.utils.AudioUtil.DecibelBigorSmall;
import cneb.app.utils.AudioUtil.IRecorderListener;
import cneb.app.utils.AudioUtil.SavePath;
import cneb.app.utils.Tools;

import java.io.File;
import java.io.IOException;

public class RecordVoiceActivity extends BaseActivity implements OnClickListener {

    // 按下开始录音，再次按下停止录音，录制完毕显示播放按钮和删除按钮，返回显示录制按钮
    private ImageView ivVolume;
    private Chronometer recordTime; // 时间
    private TextView tvRecord; // 底部文字提示
    private ImageView ivRecord, ivPlay; // 录制按钮和播放按钮
    private Button btnDelete, btnSave; // 删除和保存
    /**
     * True from startRecord until stopRecord; onStop, onDestroy and the record and save buttons
     * all branch on it.
     */
    private boolean isRecord = false;
    /**
     * Set to true only by the SavePath callback and cleared by delete or onStop; play, delete and
     * save do nothing useful while it is false.
     */
    private boolean hasRecord = false;
    /**
     * Set when playMedia begins and cleared inside stopPlay once a player has been released.
     */
    private boolean  isPlaying;
    /**
     * Passed to AudioUtil.startAudio as its maximum-time argument.
     */
    private static final int MAX_TIME = 300000;
    private AudioUtil audioUtil;
    private PopupWindow mPop;
    private MediaPlayer mPlayer;
    /**
     * The path reported by AudioUtil when recording stops; playback, deletion and the save-time
     * rename all read this file.
     */
    private String mSavaPath;
    private String saveName;
    private Dialog dialog;
    /**
     * Read from the launching intent's "isCustom" extra, defaulting to false; when true, saving
     * uses the "custom/" subdirectory and skips updating the application's emergency voice name.
     */
    private boolean isCustom; // 标识是否是自定义类型的音频
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {// 振幅图片改变
        public void handleMessage(android.os.Message msg) {
            Float value = (Float) msg.obj;
            // The small offset before truncation makes a value such as 2.9999995 become 3 instead
            // of 2. Values from 0 to 9 pick one of five images in pairs (4 or 5 gives amp4), and
            // any other value leaves the image unchanged.
            int data = (int) (value + 0.000001);
            switch (data) {
                case 0:
                case 1:
                    ivVolume.setImageResource(R.drawable.amp2);
                    break;
                case 2:
                case 3:
                    ivVolume.setImageResource(R.drawable.amp3);
                    break;
                case 4:
                case 5:
                    ivVolume.setImageResource(R.drawable.amp4);
                    break;
                case 6:
                case 7:
                    ivVolume.setImageResource(R.drawable.amp5);
                    break;
                case 8:
                case 9:
                    ivVolume.setImageResource(R.drawable.amp6);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        audioUtil = new AudioUtil(this);
        initView();
        initEvent();
        // Clicks cannot arrive before onCreate returns, so reading the flag after initEvent still
        // happens before any save.
        isCustom = getIntent().getBooleanExtra("isCustom",false);
        setTopTitle(R.string.tittle_voice_sos);
        showBack();
    }

    private void initEvent() {
        ivPlay.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Creates a new popup on every call; this activity only passes null, which centres the popup
     * on the title view's root window, shifted 200 pixels upward.
     */
    private void showPop(View view) {
        View popView = View.inflate(this, R.layout.record_pop, null);
        mPop = new PopupWindow(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mPop.setContentView(popView);
        ivVolume = (ImageView) popView.findViewById(R.id.iv_volume);
        if (view != null) {
            mPop.showAsDropDown(view);
        } else {
            mPop.showAtLocation(this.getTopTitleView().getRootView(),
                    Gravity.CENTER, 0, -200);
        }
    }

    /**
     * Nulling the field lets this run again after onStop or onDestroy without dismissing an
     * already closed popup.
     */
    private void dismissPop() {
        if (mPop != null) {
            mPop.dismiss();
            mPop = null;
        }
    }

    private void initView() {
        recordTime = (Chronometer) findViewById(R.id.chronometer);
        tvRecord = (TextView) findViewById(R.id.tv_record);
        ivRecord = (ImageView) findViewById(R.id.iv_record);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnSave = (Button) findViewById(R.id.btn_save);
        recordTime.setFormat("%s");
    }

    /**
     * Swaps the record button image and the coloured marker to the left of the hint text.
     * setBounds is required because setCompoundDrawables draws nothing for a drawable without
     * bounds.
     */
    private void setIsRecording(boolean isRecord) {
        Drawable drawable = null;
        if (isRecord) {
            drawable = getResources().getDrawable(R.drawable.rect_red);
            ivRecord.setImageResource(R.drawable.recording);
        } else {
            drawable = getResources().getDrawable(R.drawable.rect_blue);
            ivRecord.setImageResource(R.drawable.image_record);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvRecord.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onStop() {
        // A recording still in progress when the screen is hidden is stopped and its file removed,
        // so no half-finished audio is kept; the screen then offers to record again.
        if (isRecord) {
            // deleteCurrentFile reads mSavaPath, which the stopAudio callback inside stopRecord
            // supplies, so the stop comes first. hasRecord is cleared afterwards because that same
            // callback sets it to true.
            stopRecord();
            deleteCurrentFile();
            hasRecord = false;
            setIsRecording(false);
            ivRecord.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.INVISIBLE);
            btnDelete.setBackgroundResource(R.drawable.btn_gray1);
        }
        super.onStop();
    }

    /**
     * Shows the volume popup, marks recording as active and starts AudioUtil. Each decibel value
     * is forwarded through the handler, while the start, time and error callbacks do nothing here.
     */
    private void startRecord() {
        // 开始录制，弹出振幅框
        showPop(null);
        isRecord = true;
        audioUtil.startAudio(new IRecorderListener() {

            @Override
            public void start(int result) {

            }

            @Override
            public void getTime(final int time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void Error(int ErrorCode, String errorMsg) {

            }
        }, MAX_TIME, new DecibelBigorSmall() {

            @Override
            public void getDecibel(float value) {
                Message msg = handler.obtainMessage();
                msg.obj = value;
                handler.sendMessage(msg);
            }
        }, true);
    }

    /**
     * Stops the timer, clears the recording flag, closes the popup and asks AudioUtil to finish.
     * The screen then swaps the record button for the play button and turns the delete button red
     * to show there is something to delete.
     */
    private void stopRecord() {
    	recordTime.stop();
    	isRecord = false;
        dismissPop();
        audioUtil.stopAudio(new SavePath() {

            @Override
            public void savePath(String path) {
                mSavaPath = path;
                hasRecord = true;
            }
        });
        // 录音结束，显示播放按钮
        ivRecord.setVisibility(View.INVISIBLE);
        ivPlay.setVisibility(View.VISIBLE);
        btnDelete.setBackgroundResource(R.drawable.btn_red);
    }

    /**
     * Ends an active recording and releases the player so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (isRecord) {
            stopRecord();
        }
        if (isPlaying) {
            stopPlay();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record: // 点击录制按钮
                // The chronometer's base is reset right after starting, so the display counts up
                // from 00:00 for the new recording.
                if (!isRecord) {// 开始录音
                    recordTime.start();
                    recordTime.setBase(SystemClock.elapsedRealtime());
                    startRecord();
                } else { // 停止录音
                	recordTime.stop();
                    stopRecord();
                }
                // Runs after the toggle, so it shows the new state: red marker and recording image
                // after a start, blue marker after a stop.
                setIsRecording(isRecord);
                break;
            case R.id.btn_delete:
                if (!hasRecord) { // 还没有录音
                    return;
                }
                // Playback is stopped before the file is removed, so the player never reads a file
                // that is being deleted.
                stopPlay();
                hasRecord = false;
                deleteCurrentFile();
                Toast.makeText(RecordVoiceActivity.this,
                        R.string.toast_delete_success, Toast.LENGTH_SHORT)
                        .show();
                // Resets the timer to zero and restores the record button, so the next tap on it
                // starts a fresh recording.
                recordTime.setBase(SystemClock.elapsedRealtime());
                recordTime.stop();
                ivRecord.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.INVISIBLE);
                ivPlay.setImageResource(R.drawable.record_play);
                btnDelete.setBackgroundResource(R.drawable.btn_gray1);
                break;
            case R.id.iv_play:
                if (hasRecord) {
                    if (!isPlaying) { // 开始播放
                    	// Restarts the timer from zero so it tracks the playback position instead
                    	// of the recording length.
                    	recordTime.setBase(SystemClock.elapsedRealtime());
                    	recordTime.start();
                        ivPlay.setImageResource(R.drawable.record_play_stop);
                        playMedia();
                    } else {
                    	recordTime.stop();
                        ivPlay.setImageResource(R.drawable.record_play);
                        stopPlay();
                    }
                }
                break;
            case R.id.btn_save:
                // Three cases: a finished clip stops playback and opens the name dialog; no clip
                // and no recording shows the delete-failed toast; a recording still in progress
                // shows the save-tips toast.
                if (hasRecord) {
                    // 停止播放并重置时间
                    ivPlay.setImageResource(R.drawable.record_play);
                    recordTime.setBase(SystemClock.elapsedRealtime());
                	recordTime.stop();
                    stopPlay();
                    showSaveDialog();
                } else if (!isRecord) {
                    Toast.makeText(RecordVoiceActivity.this,
                            R.string.toast_delete_failed, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(RecordVoiceActivity.this,
                            R.string.toast_save_tips, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    // 播放音频
    private void playMedia() {
        isPlaying = true;
       File file = new File(mSavaPath);
       if(!file.exists()){
    	   Toast.makeText(RecordVoiceActivity.this, "找不到该录音文件，请重新录入。", Toast.LENGTH_SHORT).show();
    	   return;
       }
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            // The player is only found already playing if playMedia is re-entered without an
            // intervening stopPlay; in that case the running playback is left untouched.
            if (!mPlayer.isPlaying()) {
                mPlayer.reset();
                mPlayer.setDataSource(mSavaPath);
                mPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        recordTime.stop();
                        stopPlay();
                        playMedia();
                        recordTime.setBase(SystemClock.elapsedRealtime());
                    	recordTime.start();
                    }
                });
                mPlayer.prepare();
                mPlayer.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recordTime.stop();
            ivPlay.setImageResource(R.drawable.record_play);
            stopPlay();
        } catch (IOException e) {
            e.printStackTrace();
            recordTime.stop();
            ivPlay.setImageResource(R.drawable.record_play);
            stopPlay();
        }
    }

    // 停止播放音频
    private void stopPlay() {
        // Releasing and nulling the player means playMedia builds a new one next time, because a
        // released MediaPlayer cannot be reset.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            isPlaying = false;
        }
    }

    private void showSaveDialog() {
        dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.save_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        final EditText et = (EditText) view.findViewById(R.id.et_savename);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tvSave = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_tittle = (TextView) view.findViewById(R.id.tv_tittle);
        et.setHint("请输入要保存的音频名称");
        tv_tittle.setText("音频名称");
        tvCancle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The trimmed name must be non-empty; for example "  sos " becomes "sos" and ends up as
        // sos.amr in the chosen directory.
        tvSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveName = et.getText().toString().trim();
                if (TextUtils.isEmpty(saveName)) { // 文件名不能为空
                    Toast.makeText(RecordVoiceActivity.this, "文件名不能为空",
                            Toast.LENGTH_SHORT).show(); // 不能为空，需要重新命名
                    return;
                } else {
                    File file = new File(mSavaPath);
                    String subDir = "";
                    if(isCustom){
                    	subDir = "custom/";
                    }
					// Saving under a name that already exists targets the same .amr path. A failed
					// rename keeps the dialog open so the user can try another name.
					String newPath = Tools.getExtranlCnebFilePath()
							+ "/cneb2016/sosarm/" + subDir + saveName + ".amr";
                    File filedir = new File(Tools.getExtranlCnebFilePath()
							+ "/cneb2016/sosarm/" + subDir);
                    // The directory is created first because renameTo fails if the target's parent
                    // directory does not exist.
                    if (!filedir.exists()) {
						filedir.mkdirs();
                    }
                    if (!file.renameTo(new File(newPath))) { // 修改文件名
                        Toast.makeText(RecordVoiceActivity.this, "保存失败",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only regular clips become the application's emergency voice; custom clips
                    // are simply returned to the caller.
                    if(!isCustom){
                    	BaseApplication.getInstance().setEmergencyVoiceName(saveName);
                    }
                    // The result is set before finish() so the caller receives code 11 with the
                    // saved name.
                    setResult(true,saveName);
                    Toast.makeText(RecordVoiceActivity.this,
                            R.string.toast_save_success, Toast.LENGTH_SHORT)
                            .show();
                    dialog.dismiss();
                    RecordVoiceActivity.this.finish();
                }
            }
        });
        dialog.show();

    }

    // 返回音频保存结果
    private void setResult(boolean hasSave,String saveName) {
    	Intent intent = new Intent();
    	intent.putExtra("hasSave", hasSave);
    	intent.putExtra("saveName", saveName);
    	this.setResult(11, intent);
    }

    // 删除当前音频
    private void deleteCurrentFile() {
        // The delete runs on a separate thread, so the file may still exist for a short time after
        // this method returns.
        final File file = new File(mSavaPath);
        if (file != null && file.exists()) {
            new Thread() {
                @Override
                public void run() {
                    file.delete();
                }
            }.start();
        }

    }
}
