/*
 * Keeps preset messages as YuyinEntity rows in a local DbUtils database: typed text of up to 40
 * characters, or a voice clip recorded by holding a button. onCreate seeds two built-in rows,
 * loads every row into list while collecting the current text and voice presets, then binds views
 * that show those two presets. A long press starts AudioUtil recording and a 30-second
 * CountDownTimer counts seconds into time. Lifting the finger or the timer ending calls
 * stopRecord, which keeps the file path and length until onActivityResult receives a name from the
 * naming dialog. A menu dialog over the same list lets the user toggle rows, and setHelpItem
 * writes the chosen presets back. Playback uses a bundled clip for the built-in voice row and a
 * reused MediaPlayer for recorded files.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.YuyinMenuAdapter;
import cneb.app.entity.YuyinEntity;
import cneb.app.utils.AudioUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.PermissionsChecker;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音协助界面
 */
public class YuyinHelpActivity extends BaseActivity implements View.OnLongClickListener,
        View.OnTouchListener, TextWatcher, AdapterView.OnItemClickListener {
    private final static String TAG = "YuyinHelpActivity";
    /**
     * Recorder whose public isRecordAudio flag stopRecord and playDefault read to tell whether
     * recording is active; playDefault also writes it when starting the clip fails.
     */
    private AudioUtil audioUtil;
    private RelativeLayout leftBtn, rightBtn, leftEditLayout, rightEditLayout;
    private TextView leftTitle, rightTitle, leftEditNumber;
    private ImageView leftPoint, rightPoint, menuImg, voiceImg;
    private boolean isLeft = true; // 语音或文字按钮
    private EditText leftEdit;
    /**
     * Set only once stopRecord receives a saved path; until then a tap on the voice area plays
     * nothing.
     */
    private boolean isRecordFinish = false; // 是否完成了录音
    private TextView topNumber, voiceNumber, voiceTotalNumber, contentTitle, contentNumber,
            voiceTitle, menuTips;
    private Button save, saveVoice, help;
    private RelativeLayout playView;
    /**
     * Elapsed whole seconds of the current recording, 0 to 30. The timer ticks write it, and
     * stopCalculateTime resets it to 0.
     */
    private int time = 0;
    /**
     * Copied from time when a recording is saved, because stopCalculateTime zeroes time right
     * after; onActivityResult stores it as the new entity's length.
     */
    private int curNumber;// 当前录音的时长
    private RelativeLayout yusheView;

    /**
     * Player for recorded files, reused across plays; stopPlay releases it and sets it to null.
     * playDefault uses its own local player instead.
     */
    private MediaPlayer player;

    /**
     * Path of the latest finished recording reported by AudioUtil, used for tap-to-play and for
     * the entity saved in onActivityResult.
     */
    private String path;

    private CountDownTimer mCountDownTimer;

    /**
     * Every stored row in the order findAll returns them. initDbData and deleteItem treat index 0
     * and 1 as the built-in text and voice rows, and the menu adapter shows this same list, so
     * adapter positions are list indexes.
     */
    private List<YuyinEntity> list = new ArrayList<>();
    /**
     * Working sets for the preset menu. The two yushe lists hold the rows picked per type and can
     * briefly hold more than one, which setHelpItem refuses; selectList holds every picked row of
     * either type.
     */
    private List<YuyinEntity> yusheTextList = new ArrayList<>();
    private List<YuyinEntity> yusheVoiceList = new ArrayList<>();
    private List<YuyinEntity> selectList = new ArrayList<>();

    /**
     * The text and voice rows currently shown as presets on screen. Both start as the built-in
     * rows and are replaced by initDbData, setHelpItem and deleteItem.
     */
    private YuyinEntity textEntity;
    private YuyinEntity voiceEntity;

    private DbUtils dbUtils;

    /**
     * Menu dialog, recreated on each showYuyinMenu call; setHelpItem dismisses it, so it must have
     * been shown before the exit button can be tapped.
     */
    private AlertDialog dlg;
    private YuyinMenuAdapter adapter;

    private ListView menu;

    private String saveName;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private final String[] PERMISSIONS = {"android.permission.RECORD_AUDIO" }; // 需要系统权限数组
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码

    /**
     * Limit in milliseconds handed to AudioUtil.startAudio, so 180000 is three minutes; the
     * 30-second CountDownTimer stops recording long before that.
     */
    private final int MAX_TIME = 180000;
    private long mFirstRecordAudioTime = 0;

    /**
     * Order matters: addDefaultData must run before initDbData, whose fallback reads rows 0 and 1.
     * Both must run before initViews, which displays textEntity and voiceEntity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyin);
        showBack();
        setTopTitle(R.string.selfhelp_menu2);
        audioUtil = new AudioUtil(this);
        dbUtils = DbUtils.create(this);
        addDefaultData();
        initDbData();
        initViews();
    }

    /**
     * 添加默认的数据
     */
    private void addDefaultData() {
        // Builds the built-in text row with id 1 and voice row with id 2. onClick checks for id 2
        // to play the bundled clip instead of a file, since that row has no real path.
        textEntity = new YuyinEntity();
        textEntity.setIsText(true);
        // 默认的文本内容
        textEntity.setTitle(getResources().getString(R.string.yuyin_content_default1));
        textEntity.setId("1");
        textEntity.setLength("5");
        voiceEntity = new YuyinEntity();
        voiceEntity.setIsText(false);
        // 默认的录音路径
        voiceEntity.setPath("default");
        // 默认的录音名称
        voiceEntity.setTitle(getResources().getString(R.string.yuyin_content_default1));
        voiceEntity.setId("2");
        voiceEntity.setLength("1");
        try {
            // saved once: writing them again would clear their preset flags and move them behind the
            // user's rows, which initDbData reads by position
            if (dbUtils.findById(YuyinEntity.class, textEntity.getId()) == null) {
                dbUtils.save(textEntity);
                dbUtils.save(voiceEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据库中的数据
     */
    private void initDbData() {
        // The fallbacks below read positions 0 and 1 as the built-in text and voice rows saved by
        // addDefaultData.
        try {
            list = dbUtils.findAll(YuyinEntity.class);
            for (int i = 0; i < list.size(); i++) {
                YuyinEntity entity = list.get(i);
                // 判断分别在语音和文本中是否有预设
                if (entity.isText()) {
                    if (entity.isYushe()) {
                        entity.setIsSelect(true);
                        yusheTextList.add(entity);
                        textEntity = entity;
                    }
                } else {
                    if (entity.isYushe()) {
                        entity.setIsSelect(true);
                        yusheVoiceList.add(entity);
                        voiceEntity = entity;
                    }
                }
                if (entity.isSelect()) {
                    selectList.add(entity);
                }
            }
            // With no stored text preset, row 0 becomes the preset and is written back so the next
            // start finds it. Example: rows [built-in text, built-in voice, user text marked
            // preset] make the user row textEntity and skip this branch, while the missing voice
            // preset sends the voice branch to row 1.
            if (yusheTextList.size() == 0) {
                YuyinEntity entity = list.get(0);
                list.get(0).setIsYushe(true);
                list.get(0).setIsSelect(true);
                list.get(0).setIsYushe(true);
                textEntity = list.get(0);
                yusheTextList.add(entity);
                selectList.add(entity);
                dbUtils.update(textEntity);
            }
            if (yusheVoiceList.size() == 0) {
                YuyinEntity entity = list.get(1);
                list.get(1).setIsYushe(true);
                list.get(1).setIsSelect(true);
                list.get(1).setIsYushe(true);
                voiceEntity = list.get(1);
                yusheVoiceList.add(entity);
                selectList.add(entity);
                dbUtils.update(voiceEntity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始计时
     */
    private void startCalculateTime() {
        // Counts down 30 s with a tick every second; onTick turns remaining time into elapsed
        // seconds, e.g. 27400 ms left gives 30 - 27 = 3. When the countdown ends, onFinish shows
        // 30 and calls stopRecord, which caps every recording at 30 seconds.
        mCountDownTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                time = 30 - (int) (millisUntilFinished / 1000);
                LogTools.d(TAG, millisUntilFinished, time);
                topNumber.setText(time + getResources().getString(R.string.yuyin_number31));
            }

            @Override
            public void onFinish() {
                LogTools.d(TAG, time);
                time = 30;
                topNumber.setText(time + getResources().getString(R.string.yuyin_number31));
                stopRecord();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 停止计时
     */
    private void stopCalculateTime() {
        // The null check lets stopRecord reach this more than once. Because time is zeroed here,
        // stopRecord's savePath callback copies time into curNumber before calling this.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        time = 0;
    }

    /**
     * Binds views and routes clicks to this activity's onClick. The voice area gets three
     * listeners: long-click starts recording, touch stops it on release, and click plays the last
     * recording.
     */
    private void initViews() {
        leftBtn = (RelativeLayout) findViewById(R.id.yuyin_left_btn);
        rightBtn = (RelativeLayout) findViewById(R.id.yuyin_right_btn);
        leftTitle = (TextView) findViewById(R.id.yuyin_left_tag_title);
        rightTitle = (TextView) findViewById(R.id.yuyin_right_tag_title);
        leftPoint = (ImageView) findViewById(R.id.yuyin_left_point);
        rightPoint = (ImageView) findViewById(R.id.yuyin_right_point);
        leftEdit = (EditText) findViewById(R.id.yuyin_edit);
        topNumber = (TextView) findViewById(R.id.yuyin_voice_number);
        leftEditNumber = (TextView) findViewById(R.id.yuyin_text_number);
        save = (Button) findViewById(R.id.yuyin_save_btn);
        saveVoice = (Button) findViewById(R.id.yuyin_voice_save);
        leftEditLayout = (RelativeLayout) findViewById(R.id.yuyin_text_layout);
        rightEditLayout = (RelativeLayout) findViewById(R.id.yuyin_voice_layout);
        // 录音内容布局
        playView = (RelativeLayout) findViewById(R.id.yuyin_content_view2);
        voiceNumber = (TextView) findViewById(R.id.yuyin_view2_number);
        voiceTotalNumber = (TextView) findViewById(R.id.yuyin_view2_text);
        // 文本内容布局
        contentTitle = (TextView) findViewById(R.id.yuyin_view1_text);
        contentNumber = (TextView) findViewById(R.id.yuyin_view1_number);
        // 录音标题
        voiceTitle = (TextView) findViewById(R.id.yuyin_view2_title);
        // 预设选择
        yusheView = (RelativeLayout) findViewById(R.id.yuyin_yushe_layout);
        // 不会预设
        help = (Button) findViewById(R.id.yuyin_help_btn);
        // 音频播放
        voiceImg = (ImageView) findViewById(R.id.yuyin_view2_img);

        leftEdit.addTextChangedListener(this);
        save.setOnClickListener(this);
        saveVoice.setOnClickListener(this);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightEditLayout.setOnLongClickListener(this);
        rightEditLayout.setOnClickListener(this);
        rightEditLayout.setOnTouchListener(this);

        playView.setOnClickListener(this);

        yusheView.setOnClickListener(this);

        help.setOnClickListener(this);

        // Shows the presets chosen by initDbData; the text length is shown against the
        // 40-character limit that save enforces.
        contentTitle.setText(textEntity.getTitle());
        contentNumber.setText(textEntity.getLength() + "/40");
        voiceTitle.setText(voiceEntity.getTitle());
        voiceTotalNumber.setText(voiceEntity.getLength());
    }

    // 文字按钮点击事件
    private void onLeftClick() {
        leftBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg4));
        rightBtn.setBackgroundColor(getResources().getColor(R.color.black_bg));
        leftPoint.setVisibility(View.VISIBLE);
        rightPoint.setVisibility(View.INVISIBLE);
        leftEditLayout.setVisibility(View.VISIBLE);
        rightEditLayout.setVisibility(View.GONE);
        leftTitle.setTextColor(getResources().getColor(R.color.white));
        rightTitle.setTextColor(getResources().getColor(R.color.gray_text2));
        isLeft = true;
    }

    // 语音按钮点击事件
    private void onRightClick() {
        leftBtn.setBackgroundColor(getResources().getColor(R.color.black_bg));
        rightBtn.setBackgroundColor(getResources().getColor(R.color.gray_bg4));
        leftTitle.setTextColor(getResources().getColor(R.color.gray_text2));
        rightTitle.setTextColor(getResources().getColor(R.color.white));
        leftPoint.setVisibility(View.INVISIBLE);
        rightPoint.setVisibility(View.VISIBLE);
        leftEditLayout.setVisibility(View.GONE);
        rightEditLayout.setVisibility(View.VISIBLE);
        isLeft = false;
    }

    /**
     * super handles BaseActivity's own ids first. The cases below cover this screen and the menu
     * dialog's exit button, which showYuyinMenu also routes here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 点击录音内容
            case (R.id.yuyin_content_view2):
                // A tap flagged by Tools.isFastDoubleClick(1000) is ignored, so quick repeats do
                // not restart playback.
                if (Tools.isFastDoubleClick(1000)) {
                    return;
                } else {
                    // The built-in voice row with id 2 plays the bundled clip; any other voice row
                    // plays the file at its stored path.
                    if ("2".equals(voiceEntity.getId())) {
                        playDefault();
                    } else {
                        playRecord(voiceEntity.getPath());
                    }
                }
                break;
            // 点击保存按钮(录音)
            case (R.id.yuyin_voice_save):
                saveVoice(v);
                break;
            // 点击左边按钮
            case (R.id.yuyin_left_btn):
                onLeftClick();
                break;
            // 点击右边按钮
            case (R.id.yuyin_right_btn):
                onRightClick();
                break;
            // 点击保存按钮(文字)
            case (R.id.yuyin_save_btn):
                save();
                break;
            // 点击录音图片
            case (R.id.yuyin_voice_layout):
                if (Tools.isFastDoubleClick(1000)) {
                    return;
                } else {
                    LogTools.d(TAG, "点击录音...");
                    // Before any recording has finished, nothing plays; afterwards the latest
                    // recording plays even if it has not been saved.
                    if (isRecordFinish) {
                        playRecord(path);
                    }
                }
                break;
            // 关闭预设菜单并设置预设
            case (R.id.window_menu_exit):
                setHelpItem();
                break;
            // 点击显示预设对话框
            case (R.id.yuyin_yushe_layout):
                showYuyinMenu();
                break;
            // 点击不会预设的响应
            case (R.id.yuyin_help_btn):
                // Both preset entities travel as intent extras, which requires YuyinEntity to be
                // Serializable or Parcelable.
                Intent intent1 = new Intent(this, ShowHelpActivity.class);
                intent1.putExtra("VOICE_ENTITY", voiceEntity);
                intent1.putExtra("TEXT_ENTITY", textEntity);
                startActivity(intent1);
                break;
        }
    }

    // 退出帮助，设置项目
    private void setHelpItem() {
        // Runs when the menu's exit button is tapped. An empty selection or more than one pick of
        // a type shows a toast and leaves the dialog open so the user can adjust.
        if (selectList.size() == 0) {
            ToastUtils.showToast(getApplicationContext(),"请您选择预设条目");
            return;
        }
        if (yusheTextList.size() > 1 || yusheVoiceList.size() > 1) {
            ToastUtils.showToast(getApplicationContext(),"每种类型下只能有一条预设");
            return;
        } else {
            // Every row other than the chosen text row, voice rows included, gets isYushe false
            // and is written back. The voice branch below then sets the chosen voice row true
            // again. The dialog closes only if at least one type has exactly one pick.
            if (yusheTextList.size() == 1) {
                textEntity = yusheTextList.get(0);
                contentTitle.setText(textEntity.getTitle());
                contentNumber.setText(textEntity.getLength() + "/40");
                String id = textEntity.getId();
                for (int i = 0; i < list.size(); i++) {
                    YuyinEntity entity = list.get(i);
                    if (id.equals(entity.getId())) {
                        entity.setIsYushe(true);
                    } else {
                        entity.setIsYushe(false);
                    }
                    try {
                        dbUtils.update(entity);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                dlg.dismiss();
            }
            // Only the chosen voice row is updated here; other rows are cleared only when the text
            // branch above runs.
            if (yusheVoiceList.size() == 1) {
                voiceEntity = yusheVoiceList.get(0);
                voiceTitle.setText(voiceEntity.getTitle());
                voiceTotalNumber.setText(voiceEntity.getLength());
                String id = voiceEntity.getId();
                for (int i = 0; i < list.size(); i++) {
                    YuyinEntity entity = list.get(i);
                    if (id.equals(entity.getId())) {
                        entity.setIsYushe(true);
                        try {
                            dbUtils.update(entity);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                dlg.dismiss();
            }
        }
    }

    // 播放默认的语音内容
    private void playDefault() {
        // RECORD_AUDIO is requested even for playback. If it is missing, the request is sent and
        // this tap plays nothing, so the user must tap again after granting.
        mFirstRecordAudioTime = System.currentTimeMillis();
        // 危险权限的适配
        if (mPermissionsChecker == null) {
            mPermissionsChecker = new PermissionsChecker(this);
        }
        // 缺少权限时, 请求权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            requestPermissions(PERMISSIONS);
            return;
        }
        // The play area is disabled while the clip plays and re-enabled on completion, which stops
        // a second tap from starting overlapping playback.
        playView.setClickable(false);
        voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_bg));
        // This local player shadows the field player, so stopPlay never reaches it; it is released
        // only by the completion listener.
        final MediaPlayer player = MediaPlayer.create(this, R.raw.helpme);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        try {
            // MediaPlayer.create has already prepared the player
            player.start();
        } catch (Exception e) {
            audioUtil.isRecordAudio = false;
            e.printStackTrace();
        }
        // If starting failed and the recorder flag is false, the play area is re-enabled right
        // away. Otherwise it would stay disabled, because completion would never fire.
        if (!audioUtil.isRecordAudio) {
            playView.setClickable(true);
            return;
        }

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_cur));
                playView.setClickable(true);
                mp.release();
            }
        });
    }

    /**
     * 播放Mp3方法
     */
    private void playRecord(String path) {
        // Checks the file, the runtime permission, then mPermissionsChecker.isRecordAudioPermi()
        // in that order. At the first failure it returns with a toast or a permission request.
        mFirstRecordAudioTime = System.currentTimeMillis();
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showToast(getApplicationContext(),"没有该文件");
            return;
        }
        // 危险权限的适配
        if (mPermissionsChecker == null) {
            mPermissionsChecker = new PermissionsChecker(this);
        }
        // 缺少权限时, 请求权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            requestPermissions(PERMISSIONS);
            return;
        }
        // 判断是否开启权限
        boolean RecordAudiopermission = mPermissionsChecker.isRecordAudioPermi();
        LogTools.d(TAG, "检查是否开启录音权限...", RecordAudiopermission, time);
        if (!RecordAudiopermission) {
            ToastUtils.showToast(this, Tools.getStr(this, R.string.recordAudioPermiTips));
            return;
        }

        // The field player is reused between plays. isPlaying throws IllegalStateException when
        // the player is in a state that does not allow the query, and a fresh player then replaces
        // it.
        if (player == null) {
            player = new MediaPlayer();
        }
        boolean playing = false;
        try {
            playing = player.isPlaying();
        } catch (IllegalStateException e) {
            player = null;
            player = new MediaPlayer();
            playing = false;

        }
        // A clip still playing is stopped and released, so the new one starts on a fresh player
        // instead of overlapping.
        if (playing) {
            player.stop();
            player.release();
            player = null;
            player = new MediaPlayer();
        }
        try {
            voiceImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shengyin_bg));

            // reset returns a reused player to the idle state, which setDataSource requires.
            // prepareAsync then prepares in the background, and onPrepared starts playback.
            player.reset();

            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();

            // On completion the idle icon returns and stopPlay releases the player and nulls the
            // field, so the next call creates a new one. The error paths below release it the same
            // way.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    voiceImg.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.shengyin_cur));
                    stopPlay();
                }
            });
        } catch (IllegalArgumentException e) {
            stopPlay();
            e.printStackTrace();
        } catch (SecurityException e) {
            stopPlay();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            stopPlay();
            e.printStackTrace();
        } catch (IOException e) {
            stopPlay();
            e.printStackTrace();
        }
    }

    /**
     * 保存语音
     *
     * @param v
     */
    private void saveVoice(View v) {
        // The naming dialog's answer arrives in onActivityResult, which does not check request
        // code 0.
        Intent intent = new Intent(this, YuyinEditDialogActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 停止播放MP3
     */
    private void stopPlay() {
        // The null check lets this run after an earlier release; afterwards playRecord builds a
        // new player.
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 获取保存录音的文件名
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying data counts as a saved recording, whatever the request or result
        // code. SAVE_NAME becomes both title and id, so the name is the row's database key.
        // Example: an 8-second recording named note is stored with length 8 and the path from
        // stopRecord.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            ToastUtils.showToast(getApplicationContext(),"保存成功");
            // stopCalculateTime normally ran when recording stopped, so time is 0 by now and the
            // counter shows zero.
            topNumber.setText(time + getResources().getString(R.string.yuyin_number31));
            saveName = data.getStringExtra("SAVE_NAME");
            // Hiding the save button ties one saved row to one recording; the next stopRecord
            // shows it again.
            saveVoice.setVisibility(View.INVISIBLE);
            YuyinEntity entity = new YuyinEntity();
            entity.setIsText(false);
            entity.setLength("" + curNumber);
            entity.setPath(path);
            entity.setTitle(saveName);
            entity.setId(saveName);
            list.add(entity);
            try {
                dbUtils.save(entity);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Character count of the text box, kept current by onTextChanged and checked by save.
     */
    private int editNumber;

    // 保存文字
    private void save() {
        // Accepts 1 to 40 characters. The text itself becomes both title and id, making it the
        // row's database key.
        if (editNumber > 40) {
            ToastUtils.showToast(getApplicationContext(),R.string.yuyin_please_del);
            return;
        }
        if (editNumber == 0) {
            ToastUtils.showToast(getApplicationContext(),R.string.yuyin_please_write);
            return;
        }
        ToastUtils.showToast(getApplicationContext(),"保存成功");
        String msg = leftEdit.getText().toString();
        YuyinEntity entity = new YuyinEntity();
        entity.setIsText(true);
        entity.setLength("" + msg.length());
        entity.setPath("");
        entity.setTitle(msg);
        entity.setId(msg);
        list.add(entity);
        // Clearing the box fires onTextChanged, which sets editNumber back to 0.
        leftEdit.setText("");
        try {
            dbUtils.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press on the voice area starts recording. Returning true on every path consumes the
     * long press, so the view does not also fire its click on release. That release still reaches
     * onTouch, which stops recording.
     */
    @Override
    public boolean onLongClick(View v) {
        // 防止快速重复点击
        if (Tools.isFastDoubleClick(1000)) {
            return true;
        }

        // 危险权限的适配
        if (mPermissionsChecker == null) {
            mPermissionsChecker = new PermissionsChecker(this);
        }

        // 缺少权限时, 请求权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            requestPermissions(PERMISSIONS);
            return true;
        }

        // 判断是否开启权限
        boolean RecordAudiopermission = mPermissionsChecker.isRecordAudioPermi();
        LogTools.d(TAG, "检查是否开启录音权限...", RecordAudiopermission, audioUtil.isRecordAudio);

        if (!RecordAudiopermission) {
            ToastUtils.showToast(this, Tools.getStr(this, R.string.recordAudioPermiTips));
            return true;
        }

        // AudioUtil gets the MAX_TIME limit, but the seconds counter starts only when AudioUtil
        // reports start, and that counter ends the recording at 30 seconds.
        audioUtil.startAudio(new AudioUtil.IRecorderListener() {

            @Override
            public void start(int time) {
                startCalculateTime();
            }

            @Override
            public void getTime(int time) {

            }

            @Override
            public void Error(int error, String message) {
            }
        }, MAX_TIME, new AudioUtil.DecibelBigorSmall() {

            @Override
            public void getDecibel(float db) {

            }
        });
        return true;
    }

    /**
     * 结束录音
     */
    private void stopRecord() {
        // 录音结束
        if (!audioUtil.isRecordAudio) {
            // With no active recording only the counter is reset, so a touch release without a
            // long press does nothing else.
            stopCalculateTime();
            return;
        }
        // A release before the first counted second skips stopAudio and only resets the counter.
        if (time < 1) {
            stopCalculateTime();
            return;
        }

        // savePath delivers the file path. curNumber copies time here, before stopCalculateTime
        // zeroes it; e.g. a release after 8 ticks stores 8. isRecordFinish then enables
        // tap-to-play.
        audioUtil.stopAudio(new AudioUtil.SavePath() {

            @Override
            public void savePath(String p) {
                LogTools.d(TAG, "结束录音...", time, p);
                path = p;
                saveVoice.setVisibility(View.VISIBLE);
                isRecordFinish = true;
                curNumber = time;
                ToastUtils.showToast(getApplicationContext(),"录音完毕");
                stopCalculateTime();
            }
        });
    }

    /**
     * Only ACTION_UP is handled. Returning false leaves the event to the view, so its long-click
     * and click detection still work.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸屏放开时
        if (event.getAction() == MotionEvent.ACTION_UP) {
            stopRecord();
        }
        return false;
    }

    // 显示菜单
    private void showYuyinMenu() {
        // show runs before the window is configured because the content view and width are set on
        // the shown dialog's window; the width is set to the full display width.
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        int width = windowManager.getDefaultDisplay().getWidth();
        params.width = width;
        window.setAttributes(params);
        window.setContentView(R.layout.window_yuyin_menu);
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        menuImg = (ImageView) window.findViewById(R.id.window_menu_img);
        menuTips = (TextView) window.findViewById(R.id.window_menu_tips);
        ImageView exit = (ImageView) window.findViewById(R.id.window_menu_exit);
        menu = (ListView) window.findViewById(R.id.yuyin_menu);
        menuImg.setOnClickListener(this);
        menuTips.setOnClickListener(this);
        // The adapter wraps the same list object, so flag changes from onItemClick and removals
        // from deleteItem appear after notifyDataSetChanged.
        adapter = new YuyinMenuAdapter(this, list);
        menu.setAdapter(adapter);
        menu.setOnItemClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count is shown against 40 even when it exceeds it; save rejects anything over 40.
        leftEditNumber.setText(s.length() + "/40");
        editNumber = s.length();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly because the adapter shows that list. Unselecting a row
        // removes it from selectList and its type's preset list. Selecting adds it and warns when
        // its type now has two picks, but keeps both, so setHelpItem refuses until one is removed.
        YuyinEntity entity = list.get(position);
        if (entity.isSelect()) {
            entity.setIsSelect(false);
            selectList.remove(entity);
            if (entity.isText()) {
                if (yusheTextList.contains(entity)) {
                    yusheTextList.remove(entity);
                }
            } else {
                if (yusheVoiceList.contains(entity)) {
                    yusheVoiceList.remove(entity);
                }
            }
        } else {
            entity.setIsSelect(true);
            selectList.add(entity);
            if (entity.isText()) {
                if (!yusheTextList.contains(entity)) {
                    yusheTextList.add(entity);
                }
                if (yusheTextList.size() > 1) {
                    ToastUtils.showToast(getApplicationContext(), "每种类型下只能有一条预设");
                }
            } else {
                if (!yusheVoiceList.contains(entity)) {
                    yusheVoiceList.add(entity);
                }
                if (yusheVoiceList.size() > 1) {
                    ToastUtils.showToast(getApplicationContext(), "每种类型下只能有一条预设");
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 删除数据库中的数据
    public void deleteItem(int position) {
        // A deleted preset is replaced on screen by the built-in row of its type, index 0 for text
        // or 1 for voice.
        YuyinEntity entity = list.get(position);
        if (entity.isYushe()) {
            if (entity.isText()) {
                textEntity = list.get(0);
                contentNumber.setText(textEntity.getLength() + "/40");
                contentTitle.setText(textEntity.getTitle());
            } else {
                voiceEntity = list.get(1);
                voiceTotalNumber.setText(voiceEntity.getLength());
                voiceTitle.setText(voiceEntity.getTitle());
            }
        }
        if (entity.isSelect()) {
            selectList.remove(entity);
            if (entity.isText()) {
                yusheTextList.remove(entity);
            } else {
                yusheVoiceList.remove(entity);
            }
        }
        // The row leaves the in-memory list first and then the database, keyed by its id; for user
        // rows that id is the text itself or the saved name.
        list.remove(position);
        try {
            dbUtils.deleteById(YuyinEntity.class, entity.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Every request uses code 0, the only code onRequestPermissionsResult acts on.
     */
    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a toast reports success; the action that asked for permission is not repeated, so
        // the user has to tap again.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            LogTools.d(TAG, "获取到所有权限成功...");
            ToastUtils.showToast(this, "获取权限成功");
        }
    }

    // 检测所有的权限是否都已授权
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result array passes, because only an explicit PERMISSION_DENIED entry fails the
        // check.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
