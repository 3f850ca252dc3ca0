/*
 * Shows a lost-person identity card built from intent extras (head photo URI, contact name and two
 * phone numbers) and manages what happens to it afterwards. When the is_slefhelp_enter extra is
 * false, onCreate schedules a screen capture, sends it as JPEG bytes to ScreenShotActivity, and on
 * its result stores the returned image path with the card fields in SharePersistent and offers
 * that image as the wallpaper. The same flag decides where back, delete and modify lead. Deleting
 * blanks every stored card key and removes both image files before opening
 * LostIdentityCardActivity. A share icon opens a OnekeyShare panel that adds a copy-link entry.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.Compat;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CircularImage;
import cneb.app.widget.CommonDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * 走失身份牌照片页面
 */

public class LostIdentityPhotoActivity extends BaseActivity implements View.OnClickListener {
    private View v_back;
    private ImageView iv_Share;
    private TextView tv_Contacts;//联系人
    private TextView tv_Phone;//手机号
    private TextView tv_Other_Phone;//其他电话

    private Context mContext;
    private SharePersistent instance;


    private String shareImgUrl = "http://www.alert-portal.example/app/share_100.png";
    private String shareUrl = "http://www.alert-portal.example/app/index.shtml";
    /**
     * Fetched lazily on the first copy-link tap and then reused for later taps.
     */
    private ClipboardManager mClipboard = null;//剪贴板

    private CircularImage iv_Head_Photo;
    private TextView tv_Bottom_Left;
    private TextView tv_Bottom_Right;
    private String head_path;
    private String name;
    private String phone;
    private String other_phone;

    /**
     * Filled from the is_slefhelp_enter extra in initData. When true, no capture runs, and back
     * and delete finish this activity. When false, back routes to HomeActivity and modify simply
     * finishes.
     */
    private boolean is_slefhelp_enter;
    private CommonDialog dialogDelete;
    private CommonDialog dialogModify;
    private CommonDialog dialogSetUp;
    /**
     * Image path returned by ScreenShotActivity, persisted under identity_final_photo by
     * saveSharePreference.
     */
    private String photo_path;
    /**
     * Request code that ties the capture hand-off in screenShotSave to the matching branch in
     * onActivityResult.
     */
    private static final int SCREEN_SHOT = 100;
    private static final String TAG = LostIdentityPhotoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(String.valueOf(getTaskId()));
        setContentView(R.layout.activity_lost_identity_photo);
        Tools.setStatusBarColor(this);
        // initView must run first because initListener and initData both use the views it looks
        // up. initData must finish before the flag test below, since it is what sets
        // is_slefhelp_enter.
        initView();
        initListener();
        initData();
        if (!is_slefhelp_enter) {
            // Posting to the decor view defers the capture until after onCreate returns, giving
            // the layout a chance to be measured and drawn before it is copied into a bitmap.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenShotSave();
                }
            }, 50);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initListener() {
        v_back.setOnClickListener(this);
        iv_Share.setOnClickListener(this);
        tv_Bottom_Left.setOnClickListener(this);
        tv_Bottom_Right.setOnClickListener(this);
    }

    private void initView() {
        mContext = this;
        instance = SharePersistent.getInstance();
        v_back = findViewById(R.id.v_back);
        iv_Share = (ImageView) findViewById(R.id.iv_share);
        iv_Head_Photo = (CircularImage) findViewById(R.id.iv_head_photo);
        tv_Contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_Phone = (TextView) findViewById(R.id.tv_phone);
        tv_Other_Phone = (TextView) findViewById(R.id.tv_other_phone);
        tv_Bottom_Left = (TextView) findViewById(R.id.tv_bottom_left);
        tv_Bottom_Right = (TextView) findViewById(R.id.tv_bottom_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so no key reaches the default handling; only back has
        // an action here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (is_slefhelp_enter) {
                finish();
            } else {
                Intent intent = new Intent(mContext, HomeActivity.class);
                // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
                // activities above it, including this one, are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_back:
                if (is_slefhelp_enter) {
                    finish();
                } else {
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.iv_share:
                showShare();
                break;
            case R.id.tv_bottom_left:
                showDialogIsDelete();
                break;
            case R.id.tv_bottom_right:
                showDialogIsModify();
                break;
            default:
                break;
        }

    }

    /**
     * 分享
     */
    private void showShare() {
        // The SDK is initialised on each share before the panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("身份牌照片");
        oks.setTitleUrl(shareUrl);
        oks.setImageUrl(shareImgUrl);
        oks.setUrl(shareUrl);
        // comment是对这条分享的评论
        oks.setComment("分享下载地址");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);
        // 自定义“复制链接”按钮
        oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.copy), "复制链接", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClipboard == null) {
                    mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//获取剪贴板管理器：
                }
                ClipData mClipData = ClipData.newUri(getContentResolver(), "URI", Uri.parse(shareUrl));
                mClipboard.setPrimaryClip(mClipData);
            }
        });
        oks.show(this);
    }

    /**
     * 删除身份信息
     */
    private void deletIdentity() {
        // Both stored paths are read before their keys are blanked, because afterwards there would
        // be nothing left to locate the files with.
        String identityFinalPhoto = instance.getString(mContext, "identity_final_photo", "");
        String headPathValue = instance.getString(mContext, "head_path", "");
        instance.putString(mContext, "head_path", "");
        instance.putString(mContext, "name", "");
        instance.putString(mContext, "phone", "");
        instance.putString(mContext, "other_phone", "");
        instance.putString(mContext, "identity_final_photo", "");
        instance.putBoolean(mContext, "is_setup", false);

        // head_path is stored as a URI string, so only its path part names the file.
        // identity_final_photo is already a plain file path.
        File headFile = new File(Uri.parse(headPathValue).getPath());
        File identityPhotoFile = new File(identityFinalPhoto);
        if (identityPhotoFile != null) {
            identityPhotoFile.delete();
        }
        if (headFile != null) {
            headFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the capture screen is handled; cancelled or other requests
        // go straight to super.
        if (requestCode == SCREEN_SHOT && resultCode == RESULT_OK) {
            photo_path = data.getStringExtra("identity_photo");
            if (TextUtils.isEmpty(photo_path)) {
                ToastUtils.showToast(mContext, "照片的路径为null");
                return;
            }
            LogTools.e(TAG, "替换壁纸", "壁纸路径：" + photo_path);
            // The card is saved right after the wallpaper prompt appears, so it is persisted
            // whether the user accepts or dismisses the dialog.
            showDialogIsSetUp(photo_path);
            saveSharePreference();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 截屏保存图片
     */
    private void screenShotSave() {
        Bitmap screenBitmap = getScreenBitmap(mContext);
        if (screenBitmap == null) {
            return;
        }
        LogTools.e(TAG, "截屏保存图片");
        Intent intent = new Intent(mContext, ScreenShotActivity.class);
        // The capture travels to ScreenShotActivity as a JPEG byte array under the key
        // screenBitmap.
        intent.putExtra("screenBitmap", getBitmapByte(screenBitmap));
        startActivityForResult(intent, SCREEN_SHOT);

    }

    /**
     * 截图
     */
    private Bitmap getScreenBitmap(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Bitmap bitmap = null;
        // The view to draw comes from Compat: V9 up to and including JELLY_BEAN (API 16), V17 on
        // later releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            bitmap = screenShot(Compat.V9(wm));
        } else {
            bitmap = screenShot(Compat.V17(wm));
        }
        return bitmap;
    }

    /**
     * 获取当前屏幕
     */
    public Bitmap screenShot(View view) {
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height that must be cut
        // off.
        int statusBarHeights = frame.top;//状态栏高度
        Bitmap _tmpBmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);//首先获取当前屏幕的bitmap
        Canvas c = new Canvas(_tmpBmp);//创建一个画布
        // Shifting the canvas by the scroll offsets makes the currently visible part land at the
        // bitmap origin.
        c.translate(-view.getScrollX(), -view.getScrollY());//按滚动位置偏移
        view.draw(c);//绘制
        // The crop keeps full width and drops the top band. For example, a 1080×1920 view with
        // frame.top of 72 yields a 1080×1848 bitmap starting at y = 72.
        Bitmap _screenBmp = Bitmap.createBitmap(_tmpBmp, 0, statusBarHeights, view.getWidth(), view.getHeight() -
                statusBarHeights);
        //完成截屏,去掉顶部状态栏部分
        _tmpBmp.recycle();
        return _screenBmp;
    }

    /**
     * 将Bitmap转换成byte数组
     */
    private byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss to a minimum; the whole encoded image is held in memory and
        // returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private void initData() {
        Intent intent = getIntent();
        head_path = intent.getStringExtra("head_path");
        name = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        other_phone = intent.getStringExtra("other_phone");
        is_slefhelp_enter = intent.getBooleanExtra("is_slefhelp_enter", false);
        try {
            //将保存在本地的图片取出并显示在界面上
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(head_path)));
            if (bitmap != null) {
                iv_Head_Photo.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The contact name is shown with a fixed prefix, while both phone numbers are shown as-is.
        tv_Contacts.setText("联系人—" + name);
        tv_Phone.setText(phone);
        tv_Other_Phone.setText(other_phone);
    }

    /**
     * 保存sharePreference
     */
    private void saveSharePreference() {

        instance.putString(mContext, "head_path", head_path);
        instance.putString(mContext, "name", name);
        instance.putString(mContext, "phone", phone);
        instance.putString(mContext, "other_phone", other_phone);
        instance.putString(mContext, "identity_final_photo", photo_path);
        // is_setup marks a configured card. deletIdentity turns it back to false along with the
        // blanked fields.
        instance.putBoolean(mContext, "is_setup", true);
    }

    /**
     * 设置壁纸Dialog
     */
    private void showDialogIsSetUp(final String path) {
        dialogSetUp = new CommonDialog((Activity) mContext, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSetUp.dismiss();
                // Glide decodes the saved image off the UI thread; the wallpaper is applied only
                // inside onResourceReady, once the bitmap exists.
                Glide.with(mContext)
                        .load(path)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                //这里拿到加载完成回调回来的bitmap
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(LostIdentityPhotoActivity.this);
                                int desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
                                int desiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
                                try {
                                    DisplayMetrics metric = new DisplayMetrics();
                                    getResources();
                                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                                    int widthPixels = metric.widthPixels;
                                    int heightPixels = metric.heightPixels;
                                    LogTools.e(TAG, "手机型号：" + Build.MODEL, "手机厂商：" + Build.BRAND, "截屏图分辨率：宽：" + resource.getWidth() + " 高：" + resource.getHeight(),
                                            "desiredMinimumWidth" + widthPixels + "===>desiredMinimumHeight:" + heightPixels,
                                            "wall宽：" + desiredMinimumWidth + "==>高：" + desiredMinimumHeight);
                                    // 部分华为机型交给系统界面设置壁纸
                                    if (Build.BRAND.equals("Huawei") && (Build.MODEL.equals("PE-TL20") || Build.MODEL.contains("MT7"))) {
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.putExtra("mimeType", "image/*");
                                        // insertImage returns the new content URI as a string,
                                        // which becomes the intent data the chooser reads.
                                        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), resource, null, null));
                                        intent.setData(uri);
                                        startActivityForResult(intent, 11);
                                    } else {
                                        // The suggested wallpaper size equals the captured
                                        // bitmap's size before the bitmap is set.
                                        wallpaperManager.suggestDesiredDimensions(resource.getWidth(), resource.getHeight());
                                        wallpaperManager.setBitmap(resource);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast(mContext, "设置壁纸失败");
                                }
                            }
                        });

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSetUp.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(mContext, R.string.setUpContent),
                Tools.getStr(mContext, R.string.changeScreen), Tools.getStr(mContext, R.string.sure));
        dialogSetUp.show();
    }

    /**
     * 缩放Bitmap
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        //获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        //计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        //取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        //得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * 删除已配置的身份牌
     */
    private void showDialogIsDelete() {
        // On confirm, the stored card and its files are removed first, then
        // LostIdentityCardActivity is opened with CLEAR_TOP. This activity finishes itself only in
        // self-help mode.
        dialogDelete = new CommonDialog((Activity) mContext, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
                deletIdentity();
                Intent intent = new Intent(mContext, LostIdentityCardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (is_slefhelp_enter) {
                    finish();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(mContext, R.string.isDeleteContent),
                Tools.getStr(mContext, R.string.delete), Tools.getStr(mContext, R.string.cancelDialog));
        dialogDelete.show();
    }

    /**
     * 修改已配置的身份牌
     */
    private void showDialogIsModify() {
        // On confirm in non-self-help mode, finishing returns to whatever screen started this one.
        // In self-help mode, LostIdentityEditActivity is opened before finishing.
        dialogModify = new CommonDialog((Activity) mContext, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogModify.dismiss();
                if (!is_slefhelp_enter) {
                    finish();
                } else {
                    Intent intent = new Intent(mContext, LostIdentityEditActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogModify.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(mContext, R.string.isModifyContent),
                Tools.getStr(mContext, R.string.modify), Tools.getStr(mContext, R.string.cancelDialog));
        dialogModify.show();
    }
}
