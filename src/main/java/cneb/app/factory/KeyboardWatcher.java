/*
 * Infers keyboard visibility from layout passes. The constructor hooks a global layout listener on
 * the content view, and each pass compares the bottom of the visible frame with the root height.
 * Callbacks fire only when the inferred state flips. Call destroy when the activity ends to remove
 * the hook and release the view and listener.
 */
package cneb.app.factory;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * 监听软键盘的弹出与收起：根据窗口可见区域的变化判断
 */
public class KeyboardWatcher {

    private View mRootView;
    private OnKeyboardToggleListener mListener;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private boolean mIsKeyboardShown;

    public interface OnKeyboardToggleListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardClosed();
    }

    public KeyboardWatcher(Activity activity) {
        // Falls back to the decor view when the content view lookup returns null, so mRootView is
        // never null before destroy.
        mRootView = activity.findViewById(Window.ID_ANDROID_CONTENT);
        if (mRootView == null) {
            mRootView = activity.getWindow().getDecorView();
        }
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setListener(OnKeyboardToggleListener listener) {
        mListener = listener;
    }

    private void checkKeyboard() {
        if (mRootView == null) {
            return;
        }
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mRootView.getRootView().getHeight();
        if (screenHeight <= 0) {
            return;
        }
        // Example: with a root height of 1920 and a visible bottom of 1100, the result is 820,
        // which is above 480, so the keyboard counts as shown; a bottom of 1800 gives 120, which
        // counts as closed.
        int keyboardSize = screenHeight - visible.bottom;
        // 被遮住的部分超过屏幕高度的 1/4 时认为软键盘弹出
        if (keyboardSize > screenHeight / 4) {
            // Only the first pass after a change reports it. Later passes in the same state stay
            // silent, and a size change while the keyboard stays open is not reported again.
            if (!mIsKeyboardShown) {
                mIsKeyboardShown = true;
                if (mListener != null) {
                    mListener.onKeyboardShown(keyboardSize);
                }
            }
        } else if (mIsKeyboardShown) {
            mIsKeyboardShown = false;
            if (mListener != null) {
                mListener.onKeyboardClosed();
            }
        }
    }

    public void destroy() {
        if (mRootView != null && mLayoutListener != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mRootView = null;
        mLayoutListener = null;
        mListener = null;
    }
}
