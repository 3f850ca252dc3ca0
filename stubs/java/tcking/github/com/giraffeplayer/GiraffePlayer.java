/*
 * Stand-in for GiraffePlayer (video player, absent on this machine): no video is decoded or shown.
 * It keeps the source given to play(), the title and the state (playing or paused), so a test can read
 * them; the completion, info and error listeners are kept and never called here.
 */
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;

public class GiraffePlayer {

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    private String mUrl;
    private String mTitle;
    private boolean mPlaying;
    /** playing when onPause() came, so onResume() plays on */
    private boolean mPlayingBeforePause;
    private Runnable mOnComplete;
    private OnInfoListener mOnInfo;
    private OnErrorListener mOnError;

    /**
     * The activity is ignored; GiraffePlayer finds its video views in the activity's layout.
     */
    public GiraffePlayer(Activity activity) {
    }

    public GiraffePlayer onComplete(Runnable onComplete) {
        mOnComplete = onComplete;
        return this;
    }

    public GiraffePlayer onInfo(OnInfoListener onInfo) {
        mOnInfo = onInfo;
        return this;
    }

    public GiraffePlayer onError(OnErrorListener onError) {
        mOnError = onError;
        return this;
    }

    public void play(String url) {
        mUrl = url;
        mPlaying = true;
    }

    public GiraffePlayer setTitle(CharSequence title) {
        mTitle = title == null ? null : title.toString();
        return this;
    }

    public void start() {
        if (mUrl != null) {
            mPlaying = true;
        }
    }

    public void pause() {
        mPlaying = false;
    }

    public void onPause() {
        mPlayingBeforePause = mPlaying;
        mPlaying = false;
    }

    public void onResume() {
        if (mPlayingBeforePause) {
            mPlaying = true;
            mPlayingBeforePause = false;
        }
    }

    public void onDestroy() {
        mPlaying = false;
        mPlayingBeforePause = false;
    }

    /**
     * Does nothing here; GiraffePlayer resizes to or from full screen as the orientation changes.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Nothing is full screen here, so back is left to the activity. */
    public boolean onBackPressed() {
        return false;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
