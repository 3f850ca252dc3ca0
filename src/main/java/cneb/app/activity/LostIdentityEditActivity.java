/*
 * Lets the user fill in a contact card made of a head photo, a name, a main phone and a backup
 * phone, prefilled from values kept in SharePersistent. A new photo comes from the camera or the
 * gallery and always goes through a crop step, and only the crop result replaces the shown bitmap
 * and head_address. Creating checks the fields and, if all pass, opens LostIdentityPhotoActivity
 * with them as extras; nothing is stored here. The steps are tied together by request codes, and
 * onActivityResult reads photoFile and cropUri, so the launching methods must set those first.
 * Leaving the screen and clearing the form each go through a confirmation dialog.
 */
package cneb.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.CapturePhoto;
import cneb.app.utils.LogTools;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.PatternUtils;
import cneb.app.utils.PhotoUtil;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;

public class LostIdentityEditActivity extends BaseActivity {

    private static final String TAG = LostIdentityEditActivity.class.getSimpleName();
    /**
     * Store read by initData for the prefilled values; assigned in initView.
     */
    private SharePersistent instance;
    private CommonDialog dialogBack;
    private CommonDialog dialogReFill;
    private Context mContext;
    /**
     * Camera output file, set in showCamera before the camera starts and read when the TAKE_PHOTO
     * result comes back.
     */
    private File photoFile;
    private File uploadFile;
    /**
     * Target of the crop output, made fresh by newCropFile before every crop and decoded on the
     * CROP_PHOTO result.
     */
    private Uri cropUri;
    /**
     * The three request codes differ, which lets onActivityResult tell camera, gallery and crop
     * results apart.
     */
    private static final int TAKE_PHOTO = 98;
    private static final int CROP_PHOTO = 100;
    private static final int LOCATION_PHOTO_CHOSE = 99;
    private AlertDialog dialogHead;
    /**
     * Decoded head image; setUp refuses to continue while it is null.
     */
    private Bitmap bitmap;
    private ImageView iv_Head_Edit;
    private EditText ev_Name;
    private EditText ev_Phone;
    private EditText ev_Other_Phone;
    private TextView tv_Bottom_Left;
    private TextView tv_Bottom_Right;
    /**
     * String URI of the head image that is passed on as the head_path extra.
     */
    private String head_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e(getTaskId() + "");
        setContentView(R.layout.activity_lost_identity_edit);
        Tools.setStatusBarColor(this);
        setTopTitle(R.string.identity_card_edit);
        showBack();
        // The order matters: initView assigns mContext, instance and the views, which initListener
        // and initData then use.
        initView();
        initListener();
        initData();
    }

    private void initListener() {
        ev_Phone.addTextChangedListener(new MyTextWatcher(ev_Phone));
        ev_Other_Phone.addTextChangedListener(new MyTextWatcher(ev_Other_Phone));
        iv_Head_Edit.setOnClickListener(this);
        tv_Bottom_Left.setOnClickListener(this);
        tv_Bottom_Right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_edit: {
                showDialogSelect();
            }
            break;
            case R.id.tv_bottom_left: {
                showDialogIsReFill();
            }
            break;
            case R.id.tv_bottom_right: {
                setUp();
            }
            break;
        }
    }

    //点击其他位置，隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press can hide the keyboard, and that press is still passed on through the normal
        // dispatch so the touched view gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Tools.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Falls back to the activity's own handling when no view in the window used the event.
        return onTouchEvent(ev);
    }

    private void setUp() {
        String name = ev_Name.getText().toString().trim();
        String phone = ev_Phone.getText().toString().trim();
        String otherPhone = ev_Other_Phone.getText().toString().trim();
        // Spaces are removed before checking and sending, so "139 1234 5678" is checked and passed
        // on as "13912345678".
        String phoneNo = phone.replace(" ", "");
        String otherPhoneNo = otherPhone.replace(" ", "");
        // Checks run in a fixed order: main phone, backup phone, name, then photo, and only the
        // first failure is shown.
        if (!PatternUtils.isMobileNO(phoneNo)) {
            ToastUtils.showToast(mContext, "联系电话不是一个有效号码");
            return;
        }
        if (!PatternUtils.isMobileNO(otherPhoneNo)) {
            ToastUtils.showToast(mContext, "备用电话不是一个有效号码");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(mContext, "联系人不能为空");
            return;
        }
        // The bitmap is set only by a successful decode in initData or after a crop.
        if (bitmap == null) {
            ToastUtils.showToast(mContext, "亲人头像不能为空");
            return;
        }

        Intent intent = new Intent(LostIdentityEditActivity.this, LostIdentityPhotoActivity.class);
        intent.putExtra("head_path", head_address);
        intent.putExtra("name", name);
        intent.putExtra("phone", phoneNo);
        intent.putExtra("other_phone", otherPhoneNo);
        // Sent as false on this screen.
        intent.putExtra("is_slefhelp_enter", false);
        startActivity(intent);
    }

    /**
     * Clears the three text fields only; the photo, bitmap and head_address stay as they are.
     */
    private void reFill() {
        ev_Name.setText("");
        ev_Phone.setText("");
        ev_Other_Phone.setText("");
    }

    private void initView() {
        mContext = this;
        instance = SharePersistent.getInstance();
        iv_Head_Edit = (ImageView) findViewById(R.id.iv_head_edit);
        ev_Name = (EditText) findViewById(R.id.tv_name);
        ev_Phone = (EditText) findViewById(R.id.tv_phone);
        ev_Other_Phone = (EditText) findViewById(R.id.tv_other_phone);
        tv_Bottom_Left = (TextView) findViewById(R.id.tv_bottom_left);
        tv_Bottom_Right = (TextView) findViewById(R.id.tv_bottom_right);
        // The button labels are set in code here rather than through string resources.
        tv_Bottom_Left.setText("重新填写");
        tv_Bottom_Right.setText("创建");
    }

    private void initData() {
        // Each key falls back to an empty string when nothing is stored for it.
        String head_path = instance.getString(mContext, "head_path", "");
        String name = instance.getString(mContext, "name", "");
        String phone = instance.getString(mContext, "phone", "");
        String other_phone = instance.getString(mContext, "other_phone", "");
        try {
            // If the stream opens but cannot be decoded, bitmap ends up null and head_address is
            // still set.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(head_path)));
            if (bitmap != null) {
                iv_Head_Edit.setImageBitmap(bitmap);
            }
            head_address = head_path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The text fields are filled even when the photo could not be loaded.
        ev_Name.setText(name);
        ev_Phone.setText(phone);
        ev_Other_Phone.setText(other_phone);
    }

    private void showDialogSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = View.inflate(mContext, R.layout.dialog_change_photo, null);
        // Both entries close the dialog after starting their action; dialogHead is assigned by
        // builder.show below, before either entry can be tapped.
        TextView tv_photo = (TextView) inflate.findViewById(R.id.tv_photo);
        TextView tv_location = (TextView) inflate.findViewById(R.id.tv_location);
        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request code passed here is the field constant. Whatever is passed is what
                // onActivityResult must match.
                showCamera(TAKE_PHOTO);
                dialogHead.dismiss();
            }
        });
        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPhotoChose();
                dialogHead.dismiss();
            }
        });
        builder.setView(inflate);
        dialogHead = builder.show();
    }

    private void locationPhotoChose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent.createChooser(intent, "请选择图库");
        startActivityForResult(intent, LOCATION_PHOTO_CHOSE);
    }


    /**
     * 调用系统摄像头
     */
    public void showCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only starts the camera when some app can handle the capture intent; otherwise a short
        // toast is shown and photoFile is left as it was.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            // A new file is made for each capture and its file URI becomes EXTRA_OUTPUT, so the
            // photo is written there instead of being returned in the result intent.
            photoFile = PhotoUtil.createFile(mContext);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection",true);
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(mContext, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is ignored, so a cancelled pick, capture or crop keeps
        // the current photo.
        if (requestCode == LOCATION_PHOTO_CHOSE && resultCode == RESULT_OK) {
            // The gallery result is turned into a file path; a null or empty path stops the flow
            // before any crop starts.
            String picPath = CapturePhoto.parseFilePath(this, data.getData());
            if (picPath != null && !TextUtils.isEmpty(picPath)) {
                // newCropFile must run before startPhotoZoom, because the crop intent reads
                // cropUri for its output.
                newCropFile();
                File src = new File(picPath);
                Uri fileUri = Uri.fromFile(src);
                LogTools.d(TAG, "图库中选择照片", src.getAbsolutePath(), fileUri);
                startPhotoZoom(fileUri, CROP_PHOTO);
            }
        } else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // photoFile is the file handed to the camera in showCamera; it is cropped in place of
            // any data returned in the intent.
            if (photoFile != null) {
                newCropFile();
                startPhotoZoom(Uri.fromFile(photoFile), CROP_PHOTO);
            }
        } else if (requestCode == CROP_PHOTO && resultCode == RESULT_OK) {
            try {
                // The cropped image is read back from cropUri, since the crop was told to write
                // there and not to return data.
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                if (bitmap != null) {
                    iv_Head_Edit.setImageBitmap(bitmap);
                }
                // head_address becomes the crop file URI even when decoding gives a null bitmap.
                head_address = cropUri.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogTools.e("cneb", "裁剪后的uri转输入流失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void newCropFile() {
        // Each call makes a new file, so every crop writes to its own output.
        cropUri = Uri.fromFile(PhotoUtil.createFile(mContext));

    }

    /**
     * Starts the system crop action with a 1:1 frame and a 300 by 300 output, writing a JPEG to
     * cropUri; the result comes back under the given request code.
     */
    public void startPhotoZoom(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the image is not put in the result intent, so the file at cropUri
        // is the only result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected final void showBack() {
        // The back view comes from the base layout; here it opens the abandon dialog instead of
        // closing the screen at once.
        back = (View) findViewById(R.id.base_top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abandonCreatDialog();
            }
        });
    }

    private void abandonCreatDialog() {
        // The first listener closes the dialog and finishes the activity, while the second only
        // closes the dialog.
        dialogBack = new CommonDialog((Activity) mContext, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialogBack.dismiss();
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialogBack.dismiss();
                    }
                }, Tools.getStr(mContext, R.string.hintTitle),
                Tools.getStr(mContext, R.string.abandonCreatContent),
                Tools.getStr(mContext, R.string.abandon),
                Tools.getStr(mContext, R.string.go));
        dialogBack.show();
    }


    private void showDialogIsReFill() {
        // The first listener closes the dialog and calls reFill to clear the text fields, while
        // the second only closes the dialog.
        dialogReFill = new CommonDialog((Activity) mContext, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialogReFill.dismiss();
                        reFill();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialogReFill.dismiss();
                    }
                }, Tools.getStr(mContext, R.string.hintTitle),
                Tools.getStr(mContext, R.string.reFillContent),
                Tools.getStr(mContext, R.string.clearData),
                Tools.getStr(mContext, R.string.cancelDialog));
        dialogReFill.show();
    }


}
