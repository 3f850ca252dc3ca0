/*
 * Shows and edits the signed-in user's profile: avatar, display name and gender, plus entries for
 * editing other details, changing the password and logging out. Values come first from the shared
 * BaseApplication.USER_INFO, with SharedPreferences as a per-field fallback. getUserInfo then
 * fetches fresh data from the server and copies it into the fields, the shared entity and
 * preferences. Name and gender edits go through updateUserInfo, and each successful change calls
 * getUserInfo(true) to reload. Avatar changes run as a chain of activity results: camera (request
 * 0) or album (request 1) feeds the crop screen (request 2), whose bitmap is written to a file and
 * uploaded through PhotoUtil.
 */
package cneb.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.Result;
import cneb.app.entity.UserInfoEntity;
import cneb.app.factory.KeyboardWatcher;
import cneb.app.utils.FileUtils;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PhotoUtil;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CheckBoxDialog;
import cneb.app.widget.CircularImage;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.EditPortraitPopup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人信息页面,包含头像，姓名，性别等
 */
@SuppressLint("SimpleDateFormat")
public class SelfInfoActivity extends BaseActivity implements android.view.View.OnClickListener,KeyboardWatcher.OnKeyboardToggleListener{

    protected static final String TAG = "SelfInfoActivity";
    private Context mContext;
    /**
     * Logout confirmation; it is rebuilt on every tap of the logout entry.
     */
    private CommonDialog dialog = null;
    /**
     * Gender picker; its confirm listener reads getSelectedGender from this same field, so it must
     * stay assigned while the dialog is shown.
     */
    private CheckBoxDialog checkBoxDialog = null;
    /**
     * Created only when the avatar is tapped; the upload callback in updateUserPortrait dismisses
     * it, so that callback assumes this path was taken.
     */
    private EditPortraitPopup editPortraitPopup = null;
    private View contentView = null;

    private TextView mTvSlefName, mTvUserName, mTvUserGender;
    /**
     * Working copies of the profile, filled by initData and overwritten by each successful
     * getUserInfo response.
     */
    private String mUserName, mUserPhone, mGender, mUserHeadUrl;
    private String mUserId;
    private CircularImage mIvSlefHead;
    private EditText mNameExt;
    /**
     * Shared by every getUserInfo call, so a cache size of 0 set by a refresh stays in effect for
     * later loads on this instance.
     */
    private HttpUtils mHttpUtils;
    /**
     * Bitmap returned by the crop screen, kept only long enough to be turned into the upload file.
     */
    private Bitmap bitmapForStream = null;
    /**
     * Name-edit popup; onKeyboardClosed dismisses it, so hiding the keyboard also closes the
     * editor.
     */
    private PopupWindow popupWindow;
    private KeyboardWatcher mKeyboardWatcher;
    /**
     * Absolute path of the file the camera writes into; set by createImageFile and read in
     * processPhoto for request 0, which reads this path rather than the result intent.
     */
    private String mCurrentPhotoPath;
    private UserInfoEntity mUserInfoEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the views it looks up.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_self_info);
        setTopTitle(R.string.userinfo_title_text);

        showBack();
        initView();
        initData();
    }

    public void initView() {
        mTvSlefName = (TextView) findViewById(R.id.tvSlefName);
        mIvSlefHead = (CircularImage) findViewById(R.id.ivSlefHead);
        mTvUserName = (TextView) findViewById(R.id.tvUserName);
        mTvUserGender = (TextView) findViewById(R.id.tvUserGender);
        // Each bound view routes its click into onClick, which switches on the view id.
        bindListener(mIvSlefHead);
        bindListener(mTvSlefName);
        bindListener(findViewById(R.id.btnUserName));
        bindListener(findViewById(R.id.btnUserGender));
        bindListener(findViewById(R.id.btnUpdatePwd));
        bindListener(findViewById(R.id.btnLogout));
    }

    private void initData() {
        mHttpUtils = new HttpUtils();

        // The in-memory entity wins; preferences are only read for fields it leaves empty, or for
        // all of them when it is null.
        mUserInfoEntity = BaseApplication.USER_INFO;
        if (mUserInfoEntity!=null){
            mUserId = mUserInfoEntity.getUserId();
            mUserName = mUserInfoEntity.getName();
            mUserPhone = mUserInfoEntity.getMobile();
            mUserHeadUrl = mUserInfoEntity.getHeadPhotohead();
            mGender = mUserInfoEntity.getGender();
        }
        if (TextUtils.isEmpty(mUserId)){
            mUserId = SharePersistent.getInstance().getString(SelfInfoActivity.this, "LOGIN_USER_ID", "");
        }
        if (TextUtils.isEmpty(mUserName)){
            mUserName = SharePersistent.getInstance().getString(SelfInfoActivity.this, "LOGIN_NAME", "");
        }

        if (TextUtils.isEmpty(mUserPhone)){
            mUserPhone = SharePersistent.getInstance().getString(SelfInfoActivity.this,"LOGIN_PHONE","");
        }
        if (TextUtils.isEmpty(mGender)){
            mGender = SharePersistent.getInstance().getString(SelfInfoActivity.this, "LOGIN_GENDER", "");
        }
        if (TextUtils.isEmpty(mUserHeadUrl)){
            // The avatar URL is stored under a key made of the login user id followed by
            // Consts.USR_HEAD_KEY, so it is kept apart for each user.
            mUserHeadUrl = SharePersistent.getInstance().getString(SelfInfoActivity.this, getLoginUserId() + Consts.USR_HEAD_KEY, "");
        }
        BitmapUtils bitmapUtils = new BitmapUtils(SelfInfoActivity.this);
        // Shows the cached avatar at once; getUserInfo below may replace it once the server
        // answers.
        bitmapUtils.display(mIvSlefHead,mUserHeadUrl);
        mTvSlefName.setText(mUserName);
        mTvUserName.setText(mUserName);
        setGenderText();

        // false keeps the HTTP cache setting unchanged; only the refresh after a successful edit
        // passes true.
        getUserInfo(false);
        // Registers this activity for keyboard show and hide events; onDestroy releases the
        // watcher.
        mKeyboardWatcher = new KeyboardWatcher(SelfInfoActivity.this);
        mKeyboardWatcher.setListener(SelfInfoActivity.this);
    }


    public void bindListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mKeyboardWatcher is only created in initData, so this relies on onCreate having run to
        // the end.
        mKeyboardWatcher.destroy();
    }

    /**
     * 获取用户信息
     *
     * @param refresh 是否刷新
     */
    public void getUserInfo(boolean refresh) {
        // The user id goes into the query string as it is, without URL encoding.
        StringBuilder sb = new StringBuilder("http://user.app.example:8080/personalInfo?user_id=").append(mUserId);
        LogTools.e(TAG, "getUserInfo", sb.toString());
        if (refresh) {
            // Setting the cache size to 0 keeps a stale cached response from hiding the change
            // just saved.
            mHttpUtils.configHttpCacheSize(0);
        }
        mHttpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();
                ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
                LogTools.e(TAG, "获取个人信息失败...", msg);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                String userInfoJson = responseInfo.result;
                LogTools.e(TAG,
                        "----------------------------------------------------------------------------------------->");
                LogTools.e(TAG, "获取个人信息成功...", responseInfo.result);
                // An empty or whitespace-only body counts as a failure; the views keep the values
                // they already show.
                if (TextUtils.isEmpty(userInfoJson.trim())) {
                    ToastUtils.showToast(getApplicationContext(), R.string.userinfo_fail_tips);
                    return;
                }

                // Only the first parsed entry is used; when it is null, the fields and views keep
                // their earlier values.
                mUserInfoEntity = JsonParser.getUserInfoData(responseInfo.result).get(0);
                if (mUserInfoEntity == null){
                    ToastUtils.showToast(getApplicationContext(),R.string.userinfo_fail_tips);
                }else {
                    // Publishes the fresh entity app-wide, so the next initData in any screen
                    // starts from it; name and gender are also saved to preferences as fallbacks.
                    BaseApplication.USER_INFO = mUserInfoEntity;
                    mUserId = mUserInfoEntity.getUserId();
                    mUserName = mUserInfoEntity.getName();
                    SharePersistent.getInstance().putString(getApplicationContext(),"LOGIN_NAME",mUserName);
                    mUserPhone = mUserInfoEntity.getMobile();
                    mGender = mUserInfoEntity.getGender();
                    SharePersistent.getInstance().putString(getApplicationContext(),"LOGIN_GENDER",mGender);

                    mTvSlefName.setText(mUserName);
                    mTvUserName.setText(mUserName);
                    setGenderText();
                    mUserHeadUrl = mUserInfoEntity.getHeadPhotohead();

                    // With no server avatar URL, the entity takes the locally cached URL and the
                    // image already on screen is left alone; otherwise the server image is loaded.
                    if (TextUtils.isEmpty(mUserHeadUrl)){
                        mUserInfoEntity.setHeadPhotohead(SharePersistent.getInstance().getString(SelfInfoActivity.this,getLoginUserId() + Consts.USR_HEAD_KEY,""));
                    }else if (!TextUtils.isEmpty(mUserHeadUrl)){
                        BitmapUtils bitmapUtils = new BitmapUtils(SelfInfoActivity.this);
                        bitmapUtils.display(mIvSlefHead,mUserHeadUrl);
                    }
                }

            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below only adds per-view behaviour.
        super.onClick(v);
        Intent It = new Intent();
        switch (v.getId()) {
            case R.id.ivSlefHead:// 修改头像
                // The popup is created and stored so the upload callback in updateUserPortrait can
                // dismiss it later.
                editPortraitPopup = new EditPortraitPopup(SelfInfoActivity.this,v);
                break;
            case R.id.tvSlefName:// 修改资料
                It.setClass(SelfInfoActivity.this, ChangeUserinfoActivity.class);
                startActivity(It);
                break;
            case R.id.btnUserName:// 修改昵称
                usernamePopWindow(v);
                break;
            case R.id.btnUserGender:// 修改性别  弹出框
                genderDialog();
                break;
            case R.id.btnUpdatePwd:// 修改密码
                It.setClass(SelfInfoActivity.this, UpdatePwdActivity.class);
                startActivity(It);
                // This screen is closed after the password screen opens, so returning from there
                // does not come back here.
                finish();
                break;
            case R.id.btnLogout:// 退出
                logoutDialog();
                break;
        }
    }

    /**
     * "1" shows 男, "2" shows 女, and null or empty shows 请选择; any other non-empty value leaves the
     * current text unchanged.
     */
    private void setGenderText(){
        if (mGender != null && !mGender.equals("")) {
            if (mGender.equals("1")) {
                mTvUserGender.setText("男");
            } else if (mGender.equals("2")) {
                mTvUserGender.setText("女");
            }
        }else {
            mTvUserGender.setText("请选择");
        }
    }
    private void genderDialog() {
        checkBoxDialog = new CheckBoxDialog(SelfInfoActivity.this, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the chosen gender to the PSEX/ path; the view is only updated once the
                // follow-up getUserInfo(true) succeeds.
                updateUserInfo("PSEX/", checkBoxDialog.getSelectedGender());
            }

        }, "请选择", "确定要退出登录?", "取消", "确定",mGender);

        checkBoxDialog.show();
    }

    private void logoutDialog() {
        dialog = new CommonDialog(SelfInfoActivity.this, "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the confirm button logs out; the cancel listener does nothing.
                logout();
            }

        }, "提示", "确定要退出登录?", "取消", "确定");

        dialog.show();
    }


    private void logout() {
        // RESULT_OK tells the activity that started this screen that the user logged out.
        setResult(RESULT_OK);
        SharePersistent.getInstance().remore(SelfInfoActivity.this, "LOGIN_NAME");
        SharePersistent.getInstance().remore(SelfInfoActivity.this, "LOGIN_ID");
        // The avatar key is built from getLoginUserId, as in initData, so the cached URL for this
        // user is removed.
        SharePersistent.getInstance().remore(SelfInfoActivity.this, getLoginUserId() + Consts.USR_HEAD_KEY);
        SharePersistent.getInstance().remore(SelfInfoActivity.this, "LOGIN_USER_ID");
        BaseApplication.USER_INFO = null;
        Platform platform = BaseApplication.getInstance().getPlatform();
        // A third-party login is also cleared: the account is removed from the platform, the
        // stored thirdLogin data is overwritten and the app's platform reference is cleared.
        if (null != platform){
            //清除第三方登陆信息
            platform.removeAccount();
            FileUtils.writeToFile(SelfInfoActivity.this ,"thirdLogin",null);
            BaseApplication.getInstance().setPlatform(null);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera, album or crop screens are ignored, so the avatar chain just stops.
        if (resultCode == RESULT_OK) {
            processPhoto(data, requestCode);
        }
    }

    private void usernamePopWindow(View view) {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_username, null);
        // Full width and 210 dp high; the final true makes the popup focusable so the EditText can
        // take input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                Tools.dip2px(mContext, 210), true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setFocusable(true);
        // This call replaces the mode set two lines above; the keyboard is asked to show at once
        // and the layout resizes around it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must come before the keyboard opens, since closing the keyboard dismisses this popup
        // through onKeyboardClosed.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouch", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        Button confirmBtn = (Button) contentView.findViewById(R.id.confirm_update_user_name);
        mNameExt = (EditText) contentView.findViewById(R.id.new_user_name_input);
        mNameExt.setText(mUserName);
        LogTools.e("mUserName",mUserName);
        // Puts the cursor after the current name so typing appends to it.
        mNameExt.setSelection(mNameExt.getText().length());
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mNameExt.getText().toString().trim();
                if (userName != null && !userName.toString().equals("")) {
                    // String length counts UTF-16 units, so each Chinese character counts as one:
                    // an 11-character name is rejected and a 10-character one is sent.
                    if (userName.length() > 10) {
                        ToastUtils.showToast(mContext, "最多输入10个汉字");
                        return;
                    }
                    updateUserInfo("PNAME/", userName);
                    // The popup closes as soon as the request is sent, before the server answers;
                    // failures show only as a toast.
                    popupWindow.dismiss();
                } else {
                    ToastUtils.showToast(mContext, "新昵称不能为空");
                }
            }
        });
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_update_user_name);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 提交用户信息数据
     *
     * @param postfixUrl 修改项的路径
     * @param userName 修改后的值
     */
    private void updateUserInfo(String postfixUrl, final String userName) {
        HttpUtils httpUtils = new HttpUtils();
        if (mUserId == null || mUserId.equals("")) {
            mUserId = SharePersistent.getInstance().getString(SelfInfoActivity.this, "LOGIN_USER_ID", "");
        }
        // Gives base/savePerson/ + path + user id + ?modfiy= + value; for example path PNAME/, id
        // 42 and the name Tom Lee become .../savePerson/PNAME/42?modfiy=Tom%20Lee, since
        // Uri.encode turns the space into %20.
        String url = "http://user.app.example:8080/savePerson/" + postfixUrl + mUserId + "?modfiy=" + Uri.encode(userName);
        // The parameters are empty; everything the server needs travels in the URL.
        RequestParams params = new RequestParams();
        LogTools.e(TAG, "请求地址：", url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson g = new Gson();
                Result result = null;
                try {
                    result = g.fromJson(responseInfo.result, Result.class);
                } catch (JsonSyntaxException e) { // 回复不是JSON：同修改失败
                    e.printStackTrace();
                }
                // A missing or unparsable body gives status 0, so only an explicit status of 1
                // counts as success.
                int status = result == null ? 0 : result.getStatus();
                LogTools.e(TAG, result, "" + status);
                if (status == 1) {
                    ToastUtils.showToast(getApplicationContext(), "修改成功");
                    // Reloads with the cache off so the screen shows the value the server now
                    // holds.
                    getUserInfo(true);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "修改失败");
                }
            }
        });
    }

    /**
     * 处理照片
     *
     * @param data
     * @param requestCode
     */
    public void processPhoto(Intent data, int requestCode) {
        // Request codes: 0 is the camera, whose result carries no image, so the saved file path is
        // used; 1 is the album, whose picked URI comes in data; 2 is the crop result.
        if (requestCode == 0) {
            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                photoCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
            } else {
                ToastUtils.showToast(getApplicationContext(), "拍照失败，请重新拍照");
            }

        } else if (requestCode == 1) {
            // The album result URI goes straight to the crop screen, the same as the camera file.
            photoCrop(data.getData());
        } else if (requestCode == 2) {
            try {
                updateUserPortrait(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void fromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The request code 1 sends the picked image to processPhoto's album branch.
        startActivityForResult(intent, 1);
    }

    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Ensure that there's a camera app to handle the intent
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                LogTools.e(TAG, "" + mCurrentPhotoPath);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                // returning it.
                takePictureIntent
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    private void photoCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data makes the crop screen put the 300x300 bitmap into the result's data extra,
        // which updateUserPortrait reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go to the public Pictures folder on external storage, so they stay there after
        // the app is removed.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        LogTools.e("mCurrentPhotoPath---------------->", mCurrentPhotoPath);
        return image;
    }

    private void updateUserPortrait(Intent picdata) throws FileNotFoundException {
        bitmapForStream = (Bitmap) picdata.getParcelableExtra("data");
        if (bitmapForStream == null) {
            ToastUtils.showToast(getApplicationContext(), "获取头像数据为空，无法上传");
            return;
        }

        // The bitmap is turned into a stream and written to a file because PhotoUtil.uploadImg
        // takes a File.
        InputStream is = PhotoUtil.Bitmap2InputStream(this.bitmapForStream);
        // 将图片的 inputStream 写入文件后再上传
        File uploadFile = PhotoUtil.createFile(mContext);

        LogTools.e("uploadFilePath", uploadFile.getAbsolutePath());
        FileUtils.inputstreamtofile(is, uploadFile);

        //提交
        if (uploadFile != null && uploadFile.length() != 0) {
            LogTools.e("test", uploadFile.length() + "");
            String id = getLoginUserId();
            // Falls back to the stored id when the base class returns null; with an id the upload
            // goes to the HEADPT/<id>/ANDROID path.
            if (id == null) {
                id = SharePersistent.getInstance().getString(mContext, "LOGIN_USER_ID", "");
            }
            if (id == null) {
                ToastUtils.showToast(mContext, "获取用户信息失败，无法上传头像");
                return;
            }

            StringBuilder sb = new StringBuilder("http://user.app.example:8080/savePerson/").append("HEADPT/")
                    .append(id).append("/ANDROID?");
            LogTools.e(TAG, sb.toString());


            PhotoUtil.uploadImg(uploadFile,
                    sb.toString(), SelfInfoActivity.this);
            //等待转圈
            showLoadingDialog();

            PhotoUtil.setonResponse(new PhotoUtil.callBackInter() {
                @Override
                public void onResonpse(boolean flag) {
                    // Hides both the spinner and the avatar popup whatever the result; a success
                    // reloads the profile with the cache off to show the new picture.
                    dismissLoadingDialog();
                    editPortraitPopup.dismiss();
                    LogTools.e(TAG, flag + "");
                    if (flag) {
                        ToastUtils.showToast(getApplicationContext(), "修改头像成功");
                        getUserInfo(true);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "头像修改失败，请重试");
                    }
                }
            });
        } else {
            ToastUtils.showToast(mContext, "上传文件为空或者大小为0");
        }
    }

    @Override
    public void onKeyboardShown(int i) {

    }

    @Override
    public void onKeyboardClosed() {
        // The popup only exists after the name editor has been opened once; before that this does
        // nothing.
        if(popupWindow !=null){
            popupWindow.dismiss();
        }
    }
}
