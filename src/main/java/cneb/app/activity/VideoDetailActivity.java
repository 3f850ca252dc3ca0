/*
 * Plays one video fetched by id, shows up to four related videos and the video's comments, and
 * lets the user collect, share or comment on it. onCreate builds the views, then initData requests
 * the detail using the id from the launching intent. The response is parsed, bound to the header
 * and list, and the collect icon is set from the local database; only then is the player created.
 * Tapping a related video reopens this activity for that item and finishes the current one. A
 * shared observer pauses playback when the network changes to a non-Wi-Fi connection.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.CommentAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.entity.VideoPlayDetailEntity;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.DetailCommentView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import tcking.github.com.giraffeplayer.GiraffePlayer;

public class VideoDetailActivity extends BaseActivity{
    private static final String TAG = VideoDetailActivity.class.getSimpleName();
    /**
     * The player is created only after a detail response with a non-empty play URL, so it stays
     * null until then and every call on it is guarded by a null check.
     */
    private GiraffePlayer player;

    private ListView listview;
    private LinearLayout comment_Bottom_View;
    private TextView detail_Pinglun_Btn;
    private ImageView detail_Download;
    private ImageView detail_Collect;
    private ImageView detail_Share;
    private TextView tv_Video_Title;
    private String title;
    private String path;
    private String image;

    private ImageView item_Video1;
    private TextView tv_Title1;

    private ImageView item_Video2;
    private TextView tv_Title2;

    private ImageView item_Video3;
    private TextView tv_Title3;

    private ImageView item_Video4;
    private TextView tv_Title4;
    private TextView tvNoComment;
    /**
     * Holds the related videos. It is replaced only when the response carries a non-empty list, so
     * a missing or empty list leaves it as it was.
     */
    public ArrayList<VideoPlayDetailEntity.SearchListBean> searchData = new ArrayList<>();
    /**
     * The comment adapter is built over this same list object, so it is refilled in place with
     * clear and addAll rather than reassigned.
     */
    public ArrayList<VideoPlayDetailEntity.LiuyanListBean> liuyanData = new ArrayList<>();
    private CommentAdapter adapter;
    /**
     * Comes from the launching intent. Its id keys the collect lookup in the local database, and
     * the entity itself is handed to the comment popup.
     */
    private DetailEntity detail_entity;
    private DbUtils dbUtils;
    private DetailCommentView mDetailCommentView;
    private VideoPlayDetailEntity mVideoPlayDetailEntity;
    Window window;
    private Context mContext;

    private CommonDialog mDialog;
    private CommonDialog mDialogWifi;
    /**
     * Limits the non-Wi-Fi prompt to one showing across a run of network-change events. It is
     * cleared when the prompt shows and set back only when the user confirms continuing.
     */
    private boolean first = true;
    /**
     * Attached in initView and detached in onDestroy. On Wi-Fi or with no network it only
     * schedules a delayed no-network check; on any other connection it shows the Wi-Fi prompt and
     * pauses playback, at most once while first stays false.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int event, final Object data) {
            switch (event) {
                // manual network switch event
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, event);
                    if (NetUtil.hasWifiNetWork(mContext) || !NetUtil.hasNetwork(mContext)) {
                        // The network is checked again 5 seconds later and the toast appears only
                        // if it is still gone, so a switch that recovers within that time shows
                        // nothing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!NetUtil.hasNetwork(mContext)) {
                                    ToastUtils.showToast(mContext, "没有可用的网络");
                                }
                            }
                        }, 5_000);

                    } else {
                        if (first) {
                            noWifiDialog();
                            if (player != null) {
                                player.pause();
                            }
                            first = false;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Dialog shown when the device is not on a Wi-Fi network.
     */
    private void noWifiDialog() {
        // The cancel listener only closes the dialog, leaving playback paused and first false. The
        // confirm listener resumes the player and sets first back to true, so a later network
        // change can prompt again.
        mDialogWifi = new CommonDialog((Activity) mContext, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogWifi.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogWifi.dismiss();
                        if (player != null) {
                            player.start();
                        }
                        first = true;
                    }
                },
                Tools.getStr(mContext, R.string.noWiFiDlgTitle),
                Tools.getStr(mContext, R.string.noWiFiDlgContent),
                Tools.getStr(mContext, R.string.noWiFiDlgCancel),
                Tools.getStr(mContext, R.string.noWiFiDlgOK)
        );
        mDialogWifi.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Hides the navigation bar in immersive mode before the layout is set.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);

        setContentView(R.layout.activity_detail_video);
        Tools.setStatusBarColor(this);
        // The order matters. initView assigns mContext and finds listview, both of which
        // initXRecyclerView needs for the adapter and header. The response handled in initData
        // binds into views that both earlier steps set up.
        initView();
        initXRecyclerView();
        initData();
    }

    private void initXRecyclerView() {
        // addHeaderView is called before setAdapter, which older ListView versions require. The
        // four thumbnail and title slots and the no-comments label are then looked up through the
        // activity.
        View headView = getLayoutInflater().inflate(R.layout.head_gridview, null);
        listview.addHeaderView(headView);
        item_Video1 = (ImageView) findViewById(R.id.item_video_1);
        tv_Title1 = (TextView) findViewById(R.id.tv_title_1);
        item_Video2 = (ImageView) findViewById(R.id.item_video_2);
        tv_Title2 = (TextView) findViewById(R.id.tv_title_2);
        item_Video3 = (ImageView) findViewById(R.id.item_video_3);
        tv_Title3 = (TextView) findViewById(R.id.tv_title_3);
        item_Video4 = (ImageView) findViewById(R.id.item_video_4);
        tv_Title4 = (TextView) findViewById(R.id.tv_title_4);
        tvNoComment = (TextView) findViewById(R.id.tv_no_comment);

        adapter = new CommentAdapter(mContext, liuyanData);
        listview.setAdapter(adapter);

    }

    /**
     * Without a DETAIL_ID the screen stays empty and no player is made. The request is
     * asynchronous, and a failure is only logged, so the views stay unfilled.
     */
    private void initData() {
        Intent intent = getIntent();
        String detail_id = intent.getStringExtra("DETAIL_ID");
        detail_entity = (DetailEntity) intent.getSerializableExtra("DETAIL_ENTITY");
        if (TextUtils.isEmpty(detail_id)) {
            ToastUtils.showToast(mContext, "视频播放页得到的id为null");
            return;
        }

        OkHttpUtils
                .get()
                .url("http://uc.news-portal.example:8080/AppVideoDatile")
                .addParams("hideId", detail_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.e(e, "message");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.json(response);
                        // the user has left: nothing is bound, and no player is made that onDestroy
                        // would no longer release
                        if (isFinishing()) {
                            return;
                        }
                        parseAndShowData(response);
                    }
                });
    }

    /**
     * Stores the play URL, title and cover image in fields that the player and sharing use later.
     * Related videos are bound first, then comments, then the collect icon, and the player is
     * started last.
     */
    private void parseAndShowData(String response) {
        mVideoPlayDetailEntity = new Gson().fromJson(response, VideoPlayDetailEntity.class);
        path = mVideoPlayDetailEntity.getPlayUrl();
        title = mVideoPlayDetailEntity.getTitle();
        image = mVideoPlayDetailEntity.getFPic();
        if (!TextUtils.isEmpty(title)) {
            // The title is set only when it is non-empty; otherwise the layout's own text stays.
            tv_Video_Title.setText(title);
        }
        List<VideoPlayDetailEntity.LiuyanListBean> liuyanList = mVideoPlayDetailEntity.getLiuyanList();
        List<VideoPlayDetailEntity.SearchListBean> searchList = mVideoPlayDetailEntity.getSearchList();
        if (searchList != null && (!searchList.isEmpty()) && searchList.size() != 0) {
            searchData.clear();
            searchData.addAll(searchList);
        }
        // Caps the count at the four header slots. For example, 7 results give a count of 4 and 2
        // results give 2, which leaves slots 2 and 3 at their layout defaults.
        int count = searchData.size() >4?4 : searchData.size();
        for (int i = 0; i < count; i++) {
            VideoPlayDetailEntity.SearchListBean searchListBean = searchData.get(i);
            bindData(searchListBean, i);
        }
        // A non-empty comment list hides the label, replaces liuyanData and notifies the adapter.
        // An absent or empty list shows the no-comments label instead.
        if (liuyanList != null && (!liuyanList.isEmpty()) && liuyanList.size() != 0) {
            tvNoComment.setVisibility(View.GONE);
            liuyanData.clear();
            liuyanData.addAll(liuyanList);
            adapter.notifyDataSetChanged();
        } else {
            tvNoComment.setVisibility(View.VISIBLE);
        }


        // The icon shows whether a row with this entity's id is already saved. A database error
        // leaves the icon as the layout sets it.
        try {
            DetailEntity entity = dbUtils.findById(DetailEntity.class, detail_entity.getId());
            if (entity == null) {
                detail_Collect.setImageResource(R.drawable.collection_image);
            } else {
                detail_Collect.setImageResource(R.drawable.collection_image_pressed);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Runs after all binding. With an empty play URL it only shows a toast, and player stays
        // null.
        initVideoView();

    }

    /**
     * Loads the thumbnail, showing a placeholder until it arrives, and sets the title. A tap does
     * nothing beyond a toast without a network. Off Wi-Fi it asks first through the two-argument
     * noWifiDialog; otherwise it opens the video at once.
     */
    private void bindData(final VideoPlayDetailEntity.SearchListBean searchListBean, ImageView imageView, TextView textView) {
        Glide.with(mContext)
                .load(searchListBean.getImgUrl())
                .placeholder(R.drawable.item_def_video_img)
                .into(imageView);
        textView.setText(searchListBean.getTitle());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetUtil.hasNetwork(mContext)) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                final IndexEntity indexEntity = changeEntity(searchListBean);
                if (!NetUtil.isWifiActive(mContext)) {
                    noWifiDialog(searchListBean, indexEntity);
                } else {
                    toDetailActivity(searchListBean, indexEntity);
                }
            }
        });

    }

    /**
     * Converts a related-video bean into an IndexEntity.
     */
    private IndexEntity changeEntity(VideoPlayDetailEntity.SearchListBean searchListBean) {
        // Copies the fields one to one, with bigImg always false. The result feeds PageTools and
        // the log in toDetailActivity.
        final IndexEntity indexEntity = new IndexEntity();
        indexEntity.setBrief(searchListBean.getBrief());
        indexEntity.setId(searchListBean.getId());
        indexEntity.setPublishdate(searchListBean.getPublishdate());
        indexEntity.setTitle(searchListBean.getTitle());
        indexEntity.setUrl(searchListBean.getUrl());
        indexEntity.setImgUrl(searchListBean.getImgUrl());
        indexEntity.setType(searchListBean.getType());
        indexEntity.setBigImg(false);
        indexEntity.setPageId(searchListBean.getPageId());
        return indexEntity;
    }

    /**
     * Dialog shown when the device is not on a Wi-Fi network.
     */
    private void noWifiDialog(final VideoPlayDetailEntity.SearchListBean searchListBean, final IndexEntity indexEntity) {
        // Held in mDialog, apart from mDialogWifi. Cancel only closes it; confirm closes it and
        // opens the chosen video.
        mDialog = new CommonDialog((Activity) mContext, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        toDetailActivity(searchListBean, indexEntity);
                    }
                },
                Tools.getStr(mContext, R.string.noWiFiDlgTitle),
                Tools.getStr(mContext, R.string.noWiFiDlgContent),
                Tools.getStr(mContext, R.string.noWiFiDlgCancel),
                Tools.getStr(mContext, R.string.noWiFiDlgOK)
        );
        mDialog.show();
    }

    private void toDetailActivity(VideoPlayDetailEntity.SearchListBean searchListBean, IndexEntity indexEntity) {
        // Records the tapped item through PageTools under TRACKS_TYPE before leaving.
        PageTools.saveDetailType(mContext, indexEntity, Consts.saveDetailType.TRACKS_TYPE);
        // Builds the same two extras that initData reads, using the same fields as changeEntity,
        // so the new instance fetches and collects the chosen video.
        Intent intent = new Intent(mContext, VideoDetailActivity.class);
        intent.putExtra("DETAIL_ID", searchListBean.getId());

        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(searchListBean.getBrief());
        detailEntity.setId(searchListBean.getId());
        detailEntity.setPublishdate(searchListBean.getPublishdate());
        detailEntity.setTitle(searchListBean.getTitle());
        detailEntity.setUrl(searchListBean.getUrl());
        detailEntity.setImgUrl(searchListBean.getImgUrl());
        detailEntity.setType(searchListBean.getType());
        detailEntity.setBigImg(false);
        detailEntity.setPageId(searchListBean.getPageId());

        intent.putExtra("DETAIL_ENTITY", detailEntity);
        startActivity(intent);
        // Finishing this instance runs its onDestroy, which releases the player and detaches the
        // observer. Back from the new screen therefore does not return to this video.
        finish();
        LogTools.d(TAG, "跳转详情页",
                "brief" + indexEntity.getBrief(),
                "id:" + indexEntity.getId(),
                "publishdate:" + indexEntity.getPublishdate(),
                "title:" + indexEntity.getTitle(),
                "url:" + indexEntity.getUrl(),
                "type:" + indexEntity.getType(),
                "imgUrl:" + indexEntity.getImgUrl(),
                "isBigImg:" + indexEntity.isBigImg(),
                "pageId:" + indexEntity.getPageId()
        );
    }

    /**
     * Maps positions 0 to 3 onto the four header slots; any other index binds nothing.
     */
    private void bindData(VideoPlayDetailEntity.SearchListBean searchListBean, int index) {
        switch (index) {
            case 0:
                bindData(searchListBean, item_Video1, tv_Title1);
                break;
            case 1:
                bindData(searchListBean, item_Video2, tv_Title2);
                break;
            case 2:
                bindData(searchListBean, item_Video3, tv_Title3);
                break;
            case 3:
                bindData(searchListBean, item_Video4, tv_Title4);
                break;
        }
    }

    private void initView() {
        // Assigned first because the database, the adapter, the dialogs and the toasts all use
        // mContext.
        mContext = this;
        dbUtils = DbUtils.create(mContext);
        // Attached here and detached in onDestroy. Between the two, network events can pause the
        // player.
        AppObserverFactory.getInstance().attach(mIAppObserver);

        listview = (ListView)findViewById(R.id.listview);

        comment_Bottom_View = (LinearLayout) findViewById(R.id.comment_bottom_view);
        detail_Pinglun_Btn = (TextView) findViewById(R.id.detail_pinglun_btn);
        detail_Download = (ImageView) findViewById(R.id.detail_download);
        detail_Collect = (ImageView) findViewById(R.id.detail_collect);
        detail_Share = (ImageView) findViewById(R.id.detail_share);

        tv_Video_Title = (TextView) findViewById(R.id.tv_video_title);

        //=== hide the download button
        detail_Download.setVisibility(View.GONE);

        //== comment button click handling
        detail_Pinglun_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentView(view);
            }
        });

        //=== collect button click handling
        detail_Collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collect();
            }
        });

        //=== share button click handling
        detail_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });
    }

    /**
     * Creates the player and starts the stored path at once. Completion and errors only show a
     * toast, and info events are ignored.
     */
    private void initVideoView() {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(mContext, "视频路径为null");
            return;
        }
        player = new GiraffePlayer(this);
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "video play completed", Toast.LENGTH_SHORT).show();
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // no info events are handled
            }
        }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                Toast.makeText(getApplicationContext(), "video play error", Toast.LENGTH_SHORT).show();
            }
        });
        player.play(path);
        player.setTitle("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Uses the play URL as the title link, the link and the site link. The image falls back to
     * shareImgUrl when the response gave no cover.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // disable SSO
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(path);
        oks.setText("分享一个视频链接");
        if (TextUtils.isEmpty(image)) {
            oks.setImageUrl(shareImgUrl);
        } else {
            oks.setImageUrl(image);
        }
        oks.setUrl(path);
        oks.setComment("最新讯息");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(path);
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.copy), "复制链接", new View.OnClickListener() {
            // Copies the play URL to the clipboard as a URI clip, creating the ClipboardManager on
            // first use and reusing it after that.
            @Override
            public void onClick(View view) {
                if(mClipboard == null){
                    mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                }
                ClipData mClipData = ClipData.newUri(getContentResolver(),"URI", Uri.parse(path));
                mClipboard.setPrimaryClip(mClipData);
            }
        });
        oks.show(this);
    }

    private ClipboardManager mClipboard = null;
    private String shareImgUrl = "http://www.news-portal.example/app/share_100.png";

    /**
     * Places the popup just above the button and centred on it. For example, a button at x=100 and
     * y=800 that is 200 wide, with a popup measuring 300 by 150, puts the popup at
     * x=100+100-150=50 and y=800-150=650.
     */
    private void showCommentView(View btn_left){
        int[] location = new int[2];
        btn_left.getLocationOnScreen(location);
        // A new popup is created on every tap, bound to the entity from the intent.
        mDetailCommentView = new DetailCommentView(this, detail_entity, 100, null);
        mDetailCommentView.showAtLocation(btn_left, Gravity.NO_GRAVITY,
                (location[0] + btn_left.getWidth() / 2) - mDetailCommentView.mView.getMeasuredWidth() / 2,// center the popup horizontally above the button
                location[1] - mDetailCommentView.mView.getMeasuredHeight());
    }

    /**
     * Toggles the saved state. If there is no row with this id, it tags detail_entity with the
     * logged-in user id, saves it and shows the pressed icon. If a row exists, it deletes it and
     * resets the icon. A database error only prints the trace and leaves the icon unchanged.
     */
    private void collect() {
        try {
            DetailEntity entity = dbUtils.findById(DetailEntity.class, detail_entity.getId());
            if (entity == null) {
                detail_entity.setLoginUserId(getLoginUserId());
                dbUtils.save(detail_entity);// save the entity to the database
                detail_Collect.setImageResource(R.drawable.collection_image_pressed);
                ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_success);
                LogTools.d(TAG, R.string.detail_collect_success);
            } else {
                // Compares the same id the lookup used, so a found row always passes this check.
                if (detail_entity.getId().equals(entity.getId())) {
                    dbUtils.deleteById(DetailEntity.class, entity.getId());
                    detail_Collect.setImageResource(R.drawable.collection_image);
                    ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_fail);
                    LogTools.d(TAG, R.string.detail_collect_fail);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
