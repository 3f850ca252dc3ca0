/*
 * Plays a help voice clip on a loop while showing the titles and length of a voice entry and a
 * text entry passed in through the Intent. onCreate must run initData before initViews and before
 * choosing a clip, since both read the entities. A voice entity id of "2" selects the bundled raw
 * clip; any other id plays the file at the entity's path. Each completion restarts playback until
 * onDestroy stops and releases the single player.
 */
package cneb.app.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.YuyinEntity;
import cneb.app.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class ShowHelpActivity extends BaseActivity {

    private YuyinEntity voiceEntity;
    private YuyinEntity textEntity;

    private MediaPlayer player;
    private TextView voiceTitle;
    private TextView textTitle;
    private TextView voiceTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showhelp);
        showBack();
        setTopTitle(R.string.selfhelp_menu2);

        initData();
        initViews();

        if (voiceEntity.getId().equals("2")){
            playDefault();
        }else {
            playRecord(voiceEntity.getPath());
        }


    }

    /**
     * If the file is missing, shows a toast and plays nothing. Otherwise it reuses the one player,
     * resetting it before setDataSource and preparing synchronously. The completion listener calls
     * playRecord again, which re-checks the file and re-prepares on every loop.
     */
    private void playRecord(final String path) {
        File file = new File(path);
        if (!file.exists()){
            ToastUtils.showToast(getApplicationContext(), "没有该文件");
        }else {
            try {
                if (player == null){
                    player = new MediaPlayer();
                }
                player.reset();
                player.setDataSource(path);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //循环播放
                        playRecord(path);
                    }
                });
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        // Both extras are cast to YuyinEntity. onCreate and initViews dereference them without
        // null checks.
        voiceEntity = (YuyinEntity) getIntent().getSerializableExtra("VOICE_ENTITY");
        textEntity = (YuyinEntity) getIntent().getSerializableExtra("TEXT_ENTITY");
    }

    private void initViews() {
        textTitle = (TextView) findViewById(R.id.showhelp_text_title);
        voiceTitle = (TextView) findViewById(R.id.showhelp_voice_title);
        voiceTotal = (TextView) findViewById(R.id.showhelp_voice_total);

        textTitle.setText(textEntity.getTitle());
        voiceTitle.setText(voiceEntity.getTitle());
        voiceTotal.setText(voiceEntity.getLength());

    }

    @Override
    protected void onDestroy() {
        // Stops playback before the activity is torn down, which also ends the
        // restart-on-completion loop.
        stopPlay();
        super.onDestroy();
    }

    private void stopPlay() {
        if (player != null){
            player.stop();
            player.release();
            // Nulling the field lets a later play call create a fresh player.
            player = null;
        }
    }

    /**
     * MediaPlayer.create returns a player already prepared with the raw resource, so start can be
     * called straight away. The completion listener restarts the same player, which makes the clip
     * loop.
     */
    private void playDefault() {
        if (player == null){
            player = MediaPlayer.create(this, R.raw.helpme);
        }
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //循环播放
                playDefault();
            }
        });
    }


}
