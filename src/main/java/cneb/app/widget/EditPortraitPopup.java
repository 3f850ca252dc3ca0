/*
 * Shows a bottom popup for changing the user portrait, offering camera or album, and dims the
 * owning activity while it is open. The constructor builds the popup and shows it at once at the
 * bottom of parent, so parent must already be attached to a window. Showing sets the activity
 * window alpha to 0.5, and the dismiss listener sets it back to 1.0, so every way of closing
 * restores the screen. Each button dismisses first, then hands control to the activity's takePhoto
 * or fromAlbum.
 */
package cneb.app.widget;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cneb.app.R;
import cneb.app.activity.SelfInfoActivity;

/**
 * 修改用户头像弹出PopupWindow
 */
public class EditPortraitPopup implements View.OnClickListener {

	protected static final String TAG = SelfInfoActivity.class.getSimpleName();
	private View contentView = null;
	private PopupWindow editPortrait;
	private SelfInfoActivity mContext = null;
	private Button takePhoto = null;
	private Button fromAlbum = null;

	public EditPortraitPopup(SelfInfoActivity context, View parent) {
		mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.edit_portrait_popup, null);

		// The final true makes the popup focusable, so it takes key and touch focus from the
		// activity while shown.
		editPortrait = new PopupWindow(contentView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		editPortrait.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.color.white));
		// 调整输入法位置
		editPortrait.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		editPortrait.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		editPortrait.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		editPortrait.setTouchable(true);
		editPortrait.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("onTouch", "onTouch : ");
				return false;
			}
		});

		// Restores full opacity however the popup closes, whether through a button or through
		// dismiss() called from outside.
		editPortrait.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// popupWindow隐藏时恢复屏幕正常透明度
				backgroundAlpha(1.0f);
			}
		});

		takePhoto = (Button) contentView.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		fromAlbum = (Button) contentView.findViewById(R.id.from_album);
		fromAlbum.setOnClickListener(this);

		// 设置popupWindow透明度 范围0.0-1.0，值越小越透明
		backgroundAlpha(0.5f);
	}

	public void dismiss() {
		editPortrait.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拍照
		case R.id.take_photo:
			dismiss();
			// 启动相机程序
			mContext.takePhoto();
			break;
		// 从相册选择
		case R.id.from_album:
			dismiss();
			mContext.fromAlbum();
			break;
		}
	}

	/**
	 * Changes the alpha of the whole activity window behind the popup, not the popup itself; 1.0
	 * is opaque and 0.5 half transparent.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mContext.getWindow().setAttributes(lp);
	}
}
