/*
 * Lets the user dictate or type an emergency text and hand it, addressed to up to three stored
 * contacts, to the messaging app. Contacts are kept in SharePersistent; tapping a tile opens
 * VoiceEmergencyContactActivity for a result, and onActivityResult saves and shows what comes
 * back. The mic icon opens a bottom dialog and starts the recognizer, whose results are merged by
 * sn into the dialog's text box. Its complete button, pressed by hand or by the handler after
 * speech ends, copies that text into the message field. initView must run before initVoice, which
 * uses mContext.
 */
package cneb.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.JsonParser;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceHelpSmsActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = VoiceHelpSmsActivity.class.getSimpleName();
	private TextView contact_Call_1;
	private TextView contact_Call_2;
	private TextView contact_Call_3;
	private Button   bt_Send;
	/**
	 * Request codes, one per tile; onActivityResult uses them to tell which slot the returned
	 * contact fills.
	 */
	private static final int CONTACT_CALL_1 = 100;
	private static final int CONTACT_CALL_2 = 101;
	private static final int CONTACT_CALL_3 = 102;
	private Context mContext;
	private ImageView voice_Start;
	private EditText et_voice_result;
	private String name_1;
	private String phone_1;
	private String name_2;
	private String phone_2;
	private SharePersistent instance;
	private SpeechRecognizer mIat;
	private String name_3;
	private String phone_3;
    // 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = "cloud";
	private RecognizerDialog mIatDialog;
	private EditText mResultText;
	private Toast mToast;
	private SharedPreferences mSharedPreferences;
	private TextView tv_suspend;
	private Button bt_complete;
	/**
	 * Message that auto-presses the dialog's complete button; it is posted in onEndOfSpeech and
	 * removed when speech starts again or the dialog is dismissed.
	 */
	private final static int DELAYED_COMPLETE = 0x001;
	private ImageView dialog_voice_start;
	/**
	 * Created with the activity on the main thread, so performClick runs on the UI thread; it acts
	 * on the bt_complete of the most recently shown voice dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELAYED_COMPLETE:
				bt_complete.performClick();
				break;
			}
		};
	};
	int ret = 0;// 函数调用返回值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_help_sms);
		Tools.setStatusBarColor(this);
		setTopTitle(R.string.emergency_message);
		showBack();
		initView();
        initVoice();
	}

	private void initVoice() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		mIatDialog = new RecognizerDialog(mContext, mInitListener);
		// setParam reads the recognizer options from this preferences file.
		mSharedPreferences = getSharedPreferences("com.iflytek.setting",MODE_PRIVATE);
		// One Toast is reused by showTip, so each new tip replaces the text of the same toast.
		mToast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
	}

	private void initView() {
		mContext = this;
		instance = SharePersistent.getInstance();
		mEngineType = "cloud";
		et_voice_result = (EditText) findViewById(R.id.et_voice_result);
		voice_Start = (ImageView) findViewById(R.id.voice_start);
		contact_Call_1 = (TextView) findViewById(R.id.contact_call_1);
		contact_Call_2 = (TextView) findViewById(R.id.contact_call_2);
		contact_Call_3 = (TextView) findViewById(R.id.contact_call_3);

		bt_Send = (Button) findViewById(R.id.bt_send);

		// Only tiles whose saved name is non-empty are relabelled and highlighted; the others keep
		// their layout defaults.
		name_1 = instance.get(mContext, "name_1");
		phone_1 = instance.get(mContext, "phone_1");
		name_2 = instance.get(mContext, "name_2");
		phone_2 = instance.get(mContext, "phone_2");
		name_3 = instance.get(mContext, "name_3");
		phone_3 = instance.get(mContext, "phone_3");

		if(!TextUtils.isEmpty(name_1)){
			settingData(name_1, contact_Call_1);
		}
		if(!TextUtils.isEmpty(name_2)){
			settingData(name_2, contact_Call_2);
		}
		if(!TextUtils.isEmpty(name_3)){
			settingData(name_3, contact_Call_3);
		}

		voice_Start.setOnClickListener(this);
		contact_Call_1.setOnClickListener(this);
		contact_Call_2.setOnClickListener(this);
		contact_Call_3.setOnClickListener(this);
		bt_Send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog must be shown first, because startVoice and the recognizer callbacks write to
		// mResultText and other views that showVoiceMessageDialog assigns.
		case R.id.voice_start:
			showVoiceMessageDialog(mContext);
			startVoice();
			break;
		case R.id.contact_call_1:
			enterContact(name_1, phone_1, CONTACT_CALL_1,true);
			break;
		case R.id.contact_call_2:
			enterContact(name_2, phone_2,CONTACT_CALL_2,true);
			break;
		case R.id.contact_call_3:
			enterContact(name_3, phone_3,CONTACT_CALL_3,true);
			break;
		case R.id.bt_send:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * The slot's current values prefill the editor, and the request code routes its result back to
	 * the same slot.
	 */
	private void enterContact(String name,String phone, int requestCode,boolean isNoContact) {
		Intent intent = new Intent(mContext,VoiceEmergencyContactActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("isNoContact", isNoContact);
		startActivityForResult(intent, requestCode);
	}

	private void sendMessage() {
		// With all six values empty there is no one to address, so the editor for slot 1 opens
		// instead, with isNoContact false so that backing out of it goes to HomeActivity.
		if(TextUtils.isEmpty(name_1) && TextUtils.isEmpty(phone_1)
				&& TextUtils.isEmpty(name_2) && TextUtils.isEmpty(phone_2)
				&& TextUtils.isEmpty(name_3) && TextUtils.isEmpty(phone_3)){
			enterContact(name_1, phone_1, CONTACT_CALL_1,false);
		}else{
			String message = et_voice_result.getText().toString().trim();
			if(TextUtils.isEmpty(message)){
				ToastUtils.showToast(mContext, "要发送的短信内容为空");
				return;
			}
            // Numbers are joined with a semicolon and space in slot order, skipping empty slots:
            // phones A, B and C give "A; B; C", and only A and C give "A; C".
            StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(phone_1)) {
				sb.append(phone_1);
			}
			if (!TextUtils.isEmpty(phone_2)) {
				sb.append("; " + phone_2);
			}
			if (!TextUtils.isEmpty(phone_3)) {
				sb.append("; " + phone_3);
			}
            doSendSMSTo(sb.toString(), message);
		}
	}

    /**
     * Nothing is sent from here: an ACTION_VIEW intent of type vnd.android-dir/mms-sms opens the
     * messaging app with the address and sms_body extras filled in.
     */
    public void doSendSMSTo(String PhoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", PhoneNumber);
        intent.putExtra("sms_body", message);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

	private void send(String phoneNumber, String message) {
		SmsManager smsManager = SmsManager.getDefault();
		List<String> messages = smsManager.divideMessage(message);
		for (String msg : messages) {
			smsManager.sendTextMessage(phoneNumber, null, msg, null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as leaving the editor through its back confirmation,
		// leave the slot unchanged. Each case updates the field, persists it and then refreshes
		// the tile, so the slot is restored by initView on the next start.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case CONTACT_CALL_1:
				name_1 = data.getStringExtra("name");
				phone_1 = data.getStringExtra("phone");
				saveConstact("name_1","phone_1",name_1,phone_1);
				settingData(name_1, contact_Call_1);
				break;
			case CONTACT_CALL_2:
				name_2 = data.getStringExtra("name");
				phone_2 = data.getStringExtra("phone");
				saveConstact("name_2","phone_2",name_2,phone_2);
				settingData(name_2, contact_Call_2);
				break;
			case CONTACT_CALL_3:
				name_3 = data.getStringExtra("name");
				phone_3 = data.getStringExtra("phone");
				saveConstact("name_3","phone_3",name_3,phone_3);
				settingData(name_3, contact_Call_3);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void settingData(String nameStr,TextView tv) {
		tv.setText(stringFormat(nameStr));
		tv.setBackgroundColor(Color.parseColor("#014c80"));
	}
	private void saveConstact(String nameKey,String phoneKey,String name,String phone){
		instance.put(mContext, nameKey, name);
		instance.put(mContext, phoneKey, phone);
	}

	/**
	 * Fits a name into a tile of at most two lines of two characters each: AB stays AB, ABC
	 * becomes AB then a line break then C, and ABCDEF is cut to AB then a line break then CD.
	 */
	private String stringFormat(String oldName){
		if(oldName.length() <= 2){
			return oldName;
		}

		StringBuilder sb = new StringBuilder();

		sb.append(oldName.substring(0, 2));
		sb.append("\n");

		if(oldName.length() <= 4){
			sb.append(oldName.substring(2));
		}else{
			sb.append(oldName.substring(2, 4));
		}

		return sb.toString();
	}

   /**
    * Each mic tap creates a new dialog and reassigns mResultText, tv_suspend, dialog_voice_start
    * and bt_complete, so the recognizer callbacks and the handler act on the latest dialog. The
    * window is stretched to the display width and docked at the bottom.
    */
   private void showVoiceMessageDialog(Context mContext) {
       final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
       dlg.setCanceledOnTouchOutside(true);
       dlg.show();
       Window window = dlg.getWindow();
       WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
       WindowManager.LayoutParams params = window.getAttributes();
       params.width = wm.getDefaultDisplay().getWidth();
       window.setAttributes(params);
       window.setGravity(Gravity.BOTTOM);
       window.setContentView(R.layout.voice_message_dialog);
       window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
               WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
       ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        mResultText = (EditText) window.findViewById(R.id.et_result);
        tv_suspend = (TextView) window.findViewById(R.id.tv_suspend);
        dialog_voice_start = (ImageView) window.findViewById(R.id.dialog_voice_start);
        bt_complete = (Button) window.findViewById(R.id.bt_complete);
        Button bt_reSpeaker = (Button) window.findViewById(R.id.bt_reSpeaker);
        dialog_voice_start.setImageResource(R.drawable.sound);
       iv_close.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dlg.dismiss();
           }
       });
       // However the dialog closes, a pending auto-complete no longer copies its text.
       dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
           @Override
           public void onDismiss(DialogInterface dialog) {
               handler.removeMessages(DELAYED_COMPLETE);
           }
       });
       // Copies the trimmed result into the main message field only when it is non-empty, so an
       // empty or failed recognition keeps any text already there; the dismiss then cancels any
       // pending auto-press.
       bt_complete.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               String result = mResultText.getText().toString().trim();
               if(!TextUtils.isEmpty(result)){
                   et_voice_result.setText(result);
               }
               dlg.dismiss();
           }
       });
       // Restarts listening in the same dialog; startVoice clears the stored pieces, so the next
       // result replaces the earlier text instead of adding to it.
       bt_reSpeaker.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
			   tv_suspend.setText(getString(R.string.recording));
			   dialog_voice_start.setImageResource(R.drawable.sound);
               startVoice();
           }
       });
   }

	/**
	 * Resets the merge map and reapplies settings before each session, so every session starts
	 * from empty text and the current preferences; a non-zero code from startListening is shown in
	 * a toast.
	 */
	private void startVoice() {
		mResultText.setHint("倾听中..");
		// 清空参数
		mIatResults.clear();
		// 设置参数
		setParam();
		ret = mIat.startListening(mRecognizerListener);
		if (ret != 0) {
			showTip("听写失败,错误码：" + ret);
		} else {
			showTip(getString(R.string.text_begin));
		}
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A non-zero init code is shown to the user; success is only logged.
			if (code != 0) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

    /**
     * 听写监听器。
     */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip("开始说话");
			// Drops a pending auto-press left over from an earlier utterance, so it cannot cut the
			// new one short.
			handler.removeMessages(DELAYED_COMPLETE);
		}

		@Override
		public void onError(SpeechError error) {
			// A single space trims to empty, so pressing complete after an error leaves the main
			// message field unchanged.
			mResultText.setText(" ");
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			tv_suspend.setText(getString(R.string.recording_suspend));
			dialog_voice_start.setImageResource(R.drawable.sound1);
			showTip("结束说话");
			// Removing first keeps at most one message pending; after 15 * 1000 = 15000 ms the
			// complete button is pressed, unless speech begins again or the dialog is closed.
			handler.removeMessages(DELAYED_COMPLETE);
			handler.sendEmptyMessageDelayed(DELAYED_COMPLETE, 15*1000);
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d(TAG, results.getResultString());
			printResult(results);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Log.d(TAG, "返回音频数据：" + data.length);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

    /**
     * 听写UI监听器
     */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}
	};

	/**
	 * Each result is stored under its sn value, and then all stored pieces are joined in insertion
	 * order. A repeated sn replaces its earlier piece in place: pieces with sn 1 A and sn 2 B show
	 * AB, and a later sn 2 C turns that into AC. If the JSON cannot be parsed, sn stays null and
	 * the piece is stored under the null key.
	 */
	private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        if(TextUtils.isEmpty(resultBuffer.toString())){
        	mResultText.setText("");
        }else{
        	mResultText.setText(resultBuffer.toString());
        }
        mResultText.setSelection(mResultText.length());
    }

    /**
     * Relies on initVoice having created mToast.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // The language preference defaults to mandarin: en_us selects English, and any other value
        // selects Chinese with that value passed as the accent. This key and the timeout and
        // punctuation keys below use the defaults given here when they are absent from the file.
        String lag = mSharedPreferences.getString("iat_language_preference","mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
             // 设置语言区域
            mIat.setParameter("accent", lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "5000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频保存路径，保存音频格式为wav
        mIat.setParameter("audio_format","wav");
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时释放连接
		mIat.cancel();
		// Cancels any running session before destroying the recognizer created in initVoice.
		mIat.destroy();
	}
}
