/*
 * Shows a detail page for one item by loading an H5 page in a WebView and offers three actions:
 * submitting a clue through a popup, toggling a locally stored favourite, and sharing the page
 * link. onCreate reads the intent extras in initItemData before initView runs, because initView
 * reads the entity id and the WebView loads the URL built there. Favourite state lives in an
 * xUtils DbUtils database as a DetailEntity keyed by the entity id. Text typed in the comment
 * dialog comes back through onActivityResult and is kept on the entity as a draft.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.DetailCommentView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

@SuppressLint("SetJavaScriptEnabled")
public class EmergencyDetailActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = EmergencyDetailActivity.class.getSimpleName();
	private WebView wb_WebWiew;
	private WebSettings webSettings;
	private String url;
	private Context mContext;
	
	private TextView detail_Pinglun_Btn;
	private ImageView detail_Download;
	private ImageView detail_Collect;
	private ImageView detail_Share;
	private ClipboardManager mClipboard = null;
	private DbUtils dbUtils;
	/**
	 * Fallback share image, used when the entity has no head photo.
	 */
	private String shareImgUrl = "http://www.newsportal.example/app/share_100.png";
	private String pid;
	private EmergencyDetailEntity entity;
	private DetailCommentView mDetailCommentView;
	/**
	 * Request code passed to both DetailCommentView and startActivityForResult; onActivityResult
	 * acts only on results carrying this code.
	 */
	private final static int GO_TO_COMMENT_DIALOG=100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_detail);
		Tools.setStatusBarColor(this);
		setTopTitle(getIntent().getStringExtra("pageTitle"));
		showBack();
		// Must run before initView, which reads entity and url.
		initItemData();
		initView();
	}

	private void initView() {
		mContext=this;
		dbUtils = DbUtils.create(this);
		
		wb_WebWiew=(WebView)findViewById(R.id.wb_webWiew);
		detail_Pinglun_Btn=(TextView)findViewById(R.id.detail_pinglun_btn);
		detail_Download=(ImageView)findViewById(R.id.detail_download);
		detail_Collect=(ImageView)findViewById(R.id.detail_collect);
		detail_Share=(ImageView)findViewById(R.id.detail_share);
		
		

		detail_Pinglun_Btn.setText("提供相关线索");
		// The download action is hidden, so download() has no button that reaches it.
		detail_Download.setVisibility(View.GONE);
		
		detail_Pinglun_Btn.setOnClickListener(this);
		detail_Collect.setOnClickListener(this);
		detail_Share.setOnClickListener(this);
		
		webSettings = wb_WebWiew.getSettings();
		setWebView();
		
		try {
			// Looks up a stored favourite with the same id so the icon opens in its pressed state;
			// a missing row leaves the default icon.
			DetailEntity  collctEntity = dbUtils.findById(DetailEntity.class, entity.getId());
			if(collctEntity!=null){
				detail_Collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.collection_image_pressed));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * 设置webView参数
	 */
	private void setWebView() {
		// Offline, cached content is preferred over the network; online, the default cache policy
		// applies.
		if (!NetUtil.hasNetwork(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		webSettings.setJavaScriptEnabled(true); // 打开javascript支持

		wb_WebWiew.setWebViewClient(new WebViewClient() {
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer and http/https links load in this same WebView;
				// returning true means any other scheme is dropped without loading.
				if (url.startsWith("tel:")) { // 如果是拨号
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url); 
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Records that a page has finished loading; download() checks this flag before
				// saving.
				isDownload=true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		});

		LogTools.d(TAG,"打开寻人详情页H5:"+url);
		wb_WebWiew.loadUrl(url); // 打开H5详情页
		
	}
	
	/**
	 * 初始化页面中的数据
	 */
	private void initItemData() {
		pid =getIntent().getStringExtra("pid");
		entity=(EmergencyDetailEntity)getIntent().getSerializableExtra("DETAIL_ENTITY");
		
		// A non-empty pid takes precedence and is appended as the pid query value, so pid "42"
		// yields a URL ending in "?pid=42"; otherwise the ready-made DETAIL_URL extra is used.
		if(!TextUtils.isEmpty(pid)){
			url="http://uc.newsportal.example:8080/app/searchPerInfo.jsp?pid="+pid;
		}else{
			url =getIntent().getStringExtra("DETAIL_URL");
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detail_pinglun_btn:
			showCommentView(view,changeEntity(entity));
			break;
		case R.id.detail_collect:
			collect();
			break;
		case R.id.detail_share:
			showShare();
			break;
		}
		
		// After local handling, the click is also passed on to the base class.
		super.onClick(view);
	}
	
	/**
	 * 跳转到评论框
	 */
	private void pingLun(){
		Intent intent = new Intent(mContext,EmergencyPinglunDialogActivity.class);
		intent.putExtra("DETAIL_ENTITY", entity);
		startActivityForResult(intent,GO_TO_COMMENT_DIALOG);
	}
	
	/** 显示“提供线索”窗口*/
	private void showCommentView(View view,DetailEntity entity){
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mDetailCommentView = new DetailCommentView(this,entity,GO_TO_COMMENT_DIALOG,"如果您有相关线索，可以在此提交");
		// Centres the popup horizontally over the button and places its bottom edge at the
		// button's top; with the button at x=100, width 200 and a popup 300 wide, x = 100+100-150
		// = 50.
		mDetailCommentView.showAtLocation(view, Gravity.NO_GRAVITY, 
				location[0]+view.getWidth()/2-mDetailCommentView.mView.getMeasuredWidth()/2,
				location[1]-mDetailCommentView.mView.getMeasuredHeight());
		
	}
	/**
	 * Copies only the id into a new DetailEntity; no other field is carried over.
	 */
	private DetailEntity changeEntity(EmergencyDetailEntity entity){
		DetailEntity mEntity=new DetailEntity();
		mEntity.setId(entity.getId());
		return mEntity;
	}
	
	
	/**
	 * Toggles the favourite: if no row with this id exists it is saved and the pressed icon is
	 * shown, otherwise the row is deleted and the normal icon restored.
	 */
	private void collect() {
	
		try {
			LogTools.d(TAG, "收藏信息Id:"+entity.getId());
			DetailEntity collectEntity = dbUtils.findById(DetailEntity.class, entity.getId());
			
			if(collectEntity==null){
				// Saving is delegated to PageTools, while removal below calls dbUtils directly.
				PageTools.saveEmergencyDetailCollect(this,entity);
				detail_Collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.collection_image_pressed));
				ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_success);
				LogTools.d(TAG, Tools.getStr(mContext, R.string.detail_collect_success));
			}else{
				if(entity.getId().equals(collectEntity.getId())){
					dbUtils.deleteById(DetailEntity.class, collectEntity.getId());
					detail_Collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.collection_image));
					ToastUtils.showToast(getApplicationContext(), R.string.detail_collect_fail);
					LogTools.d(TAG, Tools.getStr(mContext, R.string.detail_collect_fail));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	


	/**
	 * 分享功能
	 */
	private void showShare() {
		// ShareSDK is initialised on every share tap before the share panel is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("寻人启事");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText("分享寻人信息");
		// imageUrl是图片的网络路径，没有头像时使用默认分享图
		if(TextUtils.isEmpty(entity.getHeadPhoto())){
			oks.setImageUrl(shareImgUrl);
		}else{
			oks.setImageUrl(entity.getHeadPhoto());
		}
		
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		
		// 自定义“复制链接”按钮，把链接放入剪贴板
		oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.copy), "复制链接", 
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClipboard==null){
					mClipboard= (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				}
				ClipData clip= ClipData.newUri(getContentResolver(), "URI", Uri.parse(url));
				mClipboard.setPrimaryClip(clip);
			}
		});

		oks.show(this);
	}
	
	/**
	 * 跳转编辑评论的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog sets an OK result on every text edit, so the latest typed text arrives here
		// and is stored as the entity's edit comment for the next time the dialog is opened with
		// it.
		if (resultCode==RESULT_OK&&requestCode==GO_TO_COMMENT_DIALOG) {
			String pinglun = data.getStringExtra("EIDT_COMMENT");
			LogTools.d(TAG, "编辑评论回调存在DetailEntity中"+pinglun);
			if(entity!=null){
				entity.setEditComment(pinglun);
			}
		}
		
	}

	/**下载功能*/
	private boolean isDownload=false;
	/**
	 * Saves the entity keyed by pid only after the page has loaded; an existing row only triggers
	 * a toast, and before loading finishes a "still loading" toast is shown.
	 */
	private void download() {
		if(isDownload){
			try {
				EmergencyDetailEntity  collectEntity = dbUtils.findById(EmergencyDetailEntity.class, entity.getPid());
				if(collectEntity==null){
					detail_Download.setBackgroundDrawable(getResources().getDrawable(R.drawable.downloud_image_pressed));
					dbUtils.save(entity);
					ToastUtils.showToast(getApplicationContext(), R.string.download_success_text);
				}else{
					ToastUtils.showToast(getApplicationContext(), R.string.download_success_old_text);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			ToastUtils.showToast(getApplicationContext(), R.string.download_loading_now);
		}
	}
	
}
