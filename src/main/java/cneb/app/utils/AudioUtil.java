/*
 * Records microphone audio to a time-stamped file and plays back recorded or given audio.
 * startAudio configures a MediaRecorder and drives two Timers, one reporting elapsed seconds and
 * one reporting a 0–10 level every 100 ms; stopAudio cancels both, releases the recorder and hands
 * the file path to a SavePath. Recording and playback share the timer and timerTask fields, and
 * playMedia prefers the last recording over other sources. Timer callbacks arrive on Timer
 * threads, not the caller's thread.
 */
package cneb.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

import cneb.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioUtil implements MediaPlayer.OnCompletionListener {

	public static int SUCCESS = 0;
	public static int ERROR_CODE = 1;
	public static int IO_ERROR = 2;

	private Timer timer;
	private TimerTask timerTask;

	private MediaRecorder mediaRecorder;
	private File mRecAudioFile;// 录音文件
	private String mPath;
	private MediaPlayer mediaPlayer;
	/**
	 * Set by onCompletion and cleared when playMedia starts a new play.
	 */
	private boolean isFinish = false;
	private OnFinishListener finishListener;
	private File loadFile;
	private Timer mDecibelTimer;
	private TimerTask mDecibelTask;
	/**
	 * Latest level: getMaxAmplitude scaled to 0–10.
	 */
	private float mDecibel;

	/**
	 * 录音采样率
	 */
	private int mSampleRate = 8000;
	/**
	 * Cleared when setting the microphone source throws; startAudio then gives up.
	 */
	public boolean isRecordAudio = true; // 录音MIC可用
	private boolean mIsAmr;
	private Context mContext;

	public AudioUtil(Context context) {
		mContext = context;
		File file = new File(Tools.getExtranlCnebFilePath());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void setOnFinishListener(OnFinishListener listener) {
		finishListener = listener;
	}

	/**
	 * 录音
	 * 
	 * @param listener
	 */
	public void startAudio(final IRecorderListener listener, int maxDuration, DecibelBigorSmall decibelListener) {
		startAudio(listener, null, maxDuration, decibelListener, false);
	}

	/**
	 * 录音
	 * 
	 * @param listener
	 * @param isAmr
	 *            是否是amr格式
	 */
	public void startAudio(final IRecorderListener listener, int maxDuration, DecibelBigorSmall decibelListener, boolean isAmr) {
		startAudio(listener, null, maxDuration, decibelListener, isAmr);
	}

	private String getEndname() {
		// The extension follows the format startAudio picks: AMR when requested or below API 10
		// (GINGERBREAD_MR1), otherwise AAC in an MPEG-4 container.
		if (mIsAmr) {
			return ".amr";
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				return ".aac";
			} else {
				return ".amr";
			}
		}
	}

	/**
	 * 开始录音
	 * 
	 * @param path
	 *            保存的路径
	 */
	public void startAudio(final IRecorderListener listener, String path, int maxDuration, final DecibelBigorSmall decibelListener, boolean isAmr) {
		mIsAmr = isAmr;
		mPath = path;
		if (mPath == null) {
			// With no path, recordings go to a cneb/arm folder under the base directory.
			mPath = Tools.getExtranlCnebFilePath() + "/cneb/arm/";
		}
		File file = new File(mPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 创建录音
		if (mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();
		}
		// reset returns a reused recorder to its initial state, which setAudioSource requires.
		mediaRecorder.reset();
		try {
			isRecordAudio = true;
			//初始化，设置音频从麦克风输入
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		} catch (Exception e) {
			isRecordAudio = false;
			ToastUtils.showToast(mContext, Tools.getStr(mContext, R.string.recordAudioPermiTips));
			e.printStackTrace();
		}
		if (!isRecordAudio) {
			// 未开始的录音机不能 stop，释放掉，stopAudio 便不再碰它
			mediaRecorder.release();
			mediaRecorder = null;
			return;
		}
		ToastUtils.showToast(mContext, "开始录音");
		// start(0) is reported before the recorder is configured, so a later prepare failure still
		// follows it with Error.
		listener.start(0);
		timerTask = new TimerTask() {
			int timeNow = 0;

			@Override
			public void run() {
				listener.getTime(timeNow++);

			}
		};

		// MediaRecorder needs this order: source, output format, encoder and its settings, output
		// file, then prepare and start.
		if (mIsAmr) {
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mSampleRate = 16000;
			} else {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
		}
		mediaRecorder.setAudioSamplingRate(mSampleRate);
		mediaRecorder.setAudioEncodingBitRate(16);
		mediaRecorder.setAudioChannels(1);
		// 最大期限
		mediaRecorder.setMaxDuration(maxDuration);
		// 创建文件
		mRecAudioFile = new File(mPath, String.valueOf(System.currentTimeMillis()) + getEndname());
		if (mRecAudioFile.exists()) {
			mRecAudioFile.delete();
		}
		mediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());

		// On a prepare failure the recorder is released and nulled so stopAudio will not stop it,
		// and Error reports ERROR_CODE or IO_ERROR with the directory, not the file.
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			e.printStackTrace();
			listener.Error(ERROR_CODE, mPath);
			return;
		} catch (IOException e) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			e.printStackTrace();
			listener.Error(IO_ERROR, mPath);
			return;
		}

		mediaRecorder.start();

		// 获取分贝值
		mDecibelTask = new TimerTask() {
			// getMaxAmplitude gives the peak since the previous call, up to 32767; e.g. 16384 /
			// 32768 * 10 = 5.0, so levels run from 0 to just under 10. The first sample comes
			// after 70 ms, then every 100 ms.
			@Override
			public void run() {
				/**
				 * 录音的动画用到的是麦克风获得的音量值。如果你需要计算相应的分贝值，那么getMaxAmplitude()/32768
				 * 得值然后再取以10为底的log值再乘以20。
				 */
				mDecibel = (float) mediaRecorder.getMaxAmplitude() / 32768 * 10;
				decibelListener.getDecibel(mDecibel);
			}
		};
		if (mDecibelTimer == null) {
			mDecibelTimer = new Timer();
		}
		mDecibelTimer.schedule(mDecibelTask, 70, 100);
		// The seconds timer first fires after 1 s reporting 0, then 1, 2 and so on; if an earlier
		// timer was never cleared, the new task is not scheduled.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	/**
	 * 停止录音
	 */
	public void stopAudio(SavePath path) {
		// Timers are cancelled and nulled first so no callback reads the released recorder; a
		// cancelled java.util.Timer cannot schedule again, so the next start must build a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mDecibelTimer != null) {
			mDecibelTimer.cancel();
			mDecibelTimer = null;
		}
		if (mDecibelTask != null) {
			mDecibelTask.cancel();
			mDecibelTask = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			// mRecAudioFile stays set after stopping so playMedia can replay it and deletFile can
			// remove it.
			if (mRecAudioFile.getAbsolutePath() != null) {
				if (path != null) {
					path.savePath(mRecAudioFile.getAbsolutePath());
				}
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 播放音频
	 * 
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	public void playMedia(final IRecorderListener listener) throws IllegalArgumentException, IllegalStateException, IOException {
		playMedia(listener, null);
	}

	/**
	 * 播放音频
	 * 
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 * @throws FileNotFoundException
	 */
	public void playMedia(final IRecorderListener listener, String path) throws FileNotFoundException, IllegalArgumentException, IllegalStateException, IOException {
		// Source order: the last recording, which must still exist, then loadFile, then the path
		// argument. The argument is ignored while a recording exists, and no source at all throws
		// FileNotFoundException.
		String recordPath = null;
		if (mRecAudioFile != null) {
			recordPath = mRecAudioFile.getAbsolutePath();
		}
		if (recordPath != null) {
			File file = new File(recordPath);
			if (!file.exists()) {
				throw new FileNotFoundException();
			}
			path = recordPath;
		} else if (loadFile != null && loadFile.exists() && loadFile.getAbsolutePath() != null) {
			path = loadFile.getAbsolutePath();
		} else if (path == null) {
			throw new FileNotFoundException();
		}

		// 创建
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		isFinish = false;
		mediaPlayer.setOnCompletionListener(this);
		// A player that is already playing keeps going and no new tick task is scheduled;
		// otherwise reset lets a reused player take the new source.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			timerTask = new TimerTask() {
				int timeNow = 0;

				@Override
				public void run() {
					listener.getTime(timeNow++);

				}
			};
			// Shares the timer field with recording, so ticks start only when no timer is active.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(timerTask, 1000, 1000);
			}
		}
	}

	/**
	 * 获得总的播放长度 秒
	 */
	public int getAllTime(Context context, Uri path) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// A player that is playing is left as it is (setDataSource then fails and 0 is
			// returned); otherwise it is reset so that a new source can be set.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(context, path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			// Duration is in milliseconds, so 65432 ms gives 65 s; any failure above returns 0.
			// The player stays prepared with this source.
			return mediaPlayer.getDuration() / 1000;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取当前进度
	 */
	public int getCurrentTime() {
		if (mediaPlayer != null) {
			// Milliseconds, unlike getAllTime's seconds.
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 总播放长度
	 */
	public int getAlltime() {
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * 是否在播放
	 */
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayMedia() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 立即播放
	 */
	public void startPlayMedia() {
		if (mediaPlayer != null && (!mediaPlayer.isPlaying())) {
			mediaPlayer.start();
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlayMedia() {
		// Stops the tick timer and releases the player; a later playMedia creates a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 删除录音文件
	 */
	public void deletFile() {
		// Only the file from the last recording is removed; mRecAudioFile keeps pointing at it, so
		// playMedia then throws FileNotFoundException.
		if (mRecAudioFile != null && mRecAudioFile.exists()) {
			mRecAudioFile.delete();
		}
	}

	/**
	 * 播放是否完成
	 */
	public boolean playFinish() {
		return isFinish;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is not released here, so startPlayMedia can start it again from the
		// beginning.
		isFinish = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (finishListener != null) {
			finishListener.onFinish();
		}
	}

	public interface OnFinishListener {
		public void onFinish();
	}

	/**
	 * Receives start(0) once recording is set up, getTime each second with 0, 1, 2 and so on, and
	 * Error with a code and the directory when prepare fails.
	 */
	public interface IRecorderListener {
		public void start(int time);

		public void getTime(int time);

		public void Error(int code, String path);
	}

	/**
	 * Receives the 0–10 level every 100 ms while recording.
	 */
	public interface DecibelBigorSmall {
		public void getDecibel(float f);
	}

	/**
	 * Receives the recording's absolute path from stopAudio.
	 */
	public interface SavePath {
		public void savePath(String path);
	}
}
