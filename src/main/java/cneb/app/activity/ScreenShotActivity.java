/*
 * Shows a screenshot passed in as JPEG bytes under "screenBitmap". On the save button, it writes
 * those same bytes to a timestamped file under the external cneb identity folder. A successful
 * write returns RESULT_OK with the absolute path in "identity_photo". A missing image or a write
 * error shows a toast and keeps the activity open.
 */
package cneb.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示身份卡截屏，保存为图片后把路径（"identity_photo"）返回
 */
public class ScreenShotActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ScreenShotActivity.class.getSimpleName();
	private ImageView mIvScreenShot;
	/** 截屏的JPEG数据 */
	private byte[] mScreenBytes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_shot);
		showBack();
		setTopTitle(R.string.screen_shot_title_text);
		mIvScreenShot = (ImageView) findViewById(R.id.ivScreenShot);
		findViewById(R.id.btnSaveScreenShot).setOnClickListener(this);
		mScreenBytes = getIntent().getByteArrayExtra("screenBitmap");
		if (mScreenBytes != null) {
			// The decoded bitmap only serves the preview. The file gets the original bytes, so
			// saving does not re-encode the image.
			mIvScreenShot.setImageBitmap(BitmapFactory.decodeByteArray(mScreenBytes, 0, mScreenBytes.length));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSaveScreenShot:
			savePhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存截屏并返回其路径
	 */
	private void savePhoto() {
		if (mScreenBytes == null) {
			ToastUtils.showToast(this, "截屏为空，无法保存");
			return;
		}
		// If the folder cannot be created, opening the stream below fails with an IOException and
		// the error path runs.
		File dir = new File(Tools.getExtranlCnebFilePath() + "/cneb/identity/");
		dir.mkdirs();
		// Named identity_<millis>.jpg, so each save creates a new file instead of overwriting the
		// last one.
		File file = new File(dir, "identity_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(mScreenBytes);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.showToast(this, "保存图片失败");
			// This return still runs the finally block first, so the stream is closed on both the
			// success and error paths.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LogTools.d(TAG, "保存截屏", file.getAbsolutePath());
		Intent data = new Intent();
		data.putExtra("identity_photo", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
