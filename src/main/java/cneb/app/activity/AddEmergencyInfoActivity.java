/*
 * Collects a missing-person report on one screen and posts it as a single JSON string in a
 * "message" form parameter, finishing the activity when the server answers. The head photo comes
 * first: a chooser dialog leads to the camera or the gallery, the result goes through the system
 * crop into a fresh cropUri, and the crop is copied to uploadFile and uploaded with this activity
 * as the ImageCallBack, whose onResponse stores the returned image URL in headimgurl. The publish
 * button is enabled only while all five required EditTexts are non-empty and a photo has been
 * uploaded, tracked by flag_edit, flag_head and flag_enter_listener, which the text watchers and
 * the upload callback share. Province and city spinners are filled from a cached JSON city list.
 * Both the top back button and the hardware back key go through an abandon-confirmation dialog.
 */
package cneb.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.entity.ImageEntity;
import cneb.app.interfaces.ImageCallBack;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.PatternUtils;
import cneb.app.utils.PhotoUtil;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CircularImage;
import cneb.app.widget.CommonDialog;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two date labels, the publish button and the avatar, and as
 * the ImageCallBack that receives the avatar upload result.
 */
public class AddEmergencyInfoActivity extends BaseActivity implements View.OnClickListener, ImageCallBack {
    private TextView tv_birthday;
    private TextView tv_Time;
    private CircularImage civ_Head;
    private EditText et_Name;
    private EditText et_Adress;
    private EditText et_Regist;
    private EditText et_Height;
    private EditText et_Describe;
    private EditText et_Contacts_Name;
    private EditText et_Contacts_Phone;
    private Button bt_Pulic;
    private RadioButton rb_Man;
    private RadioButton rb_Woman;
    private RadioGroup rg_Sex;
    private Context mContext;
    private LinearLayout ll_root;
    /**
     * Singleton store, read at publish time for the logged-in user id.
     */
    private SharePersistent persistent = SharePersistent.getInstance();
    /**
     * Output file for the camera, created in showCamera before the capture intent starts and read
     * back when TAKE_PHOTO returns; if it is null, no crop is started.
     */
    private File photoFile;
    private AlertDialog dialogHead;

    /**
     * Request codes that let onActivityResult tell apart a gallery pick, a camera capture and a
     * finished crop.
     */
    private static final int LOCATION_PHOTO_CHOSE = 99;
    private static final int TAKE_PHOTO = 98;
    private static final int CROP_PHOTO = 100;

    /**
     * The five required text fields, filled in init; every watcher rechecks all of them, so the
     * button state depends on this list as a whole.
     */
    private ArrayList<EditText> datas = new ArrayList<>();
    /**
     * Starts true, but onResponse also requires flag_enter_listener, which only the text watchers
     * set, so an upload that finishes before any typing leaves the publish button disabled.
     */
    private boolean flag_edit = true;
    private boolean flag_head = false;
    private boolean flag_enter_listener = false;
    private String selectorSex = "男";//默认选择"男"
    private Spinner spinner_Height;
    /**
     * Today's date, captured once in initDate with a 1-based month, and used as the starting date
     * for both date pickers.
     */
    private Calendar calendar;
    private int month;
    private int day;
    private int year;
    private CommonDialog dialogBack;
    /**
     * A new file URI is made for each crop by newCropUri, passed to the crop intent as its output,
     * and read back by transleteStreamAndUpload.
     */
    private Uri cropUri;
    private File uploadFile;
    /**
     * Stays null until the height spinner reports its first selection; sent as pheight.
     */
    private String selectedHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initListener, because the listeners attach to the views it looks up
        // and iterate the datas list it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_emergency_info);
        Tools.setStatusBarColor(this);
        setTopTitle(R.string.public_missing_person);
        showBack();
        init();
        initListener();
        initDate();
        initProvinceCity();

    }

    private String cityListJson;
    private ArrayAdapter<String> proviceAdapter;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private ArrayAdapter<String> cityAdapter;
    private String TAG = AddEmergencyInfoActivity.class.getSimpleName();

    /**
     * Shows a loading dialog, then posts the work to ll_root's message queue so it runs on the
     * main thread after the current message. The cached list under "sCITY_LIST_KEY" is parsed into
     * provinceString, the province adapter is bound, and the dialog is dismissed. The city spinner
     * is filled only through the province listener, each time a province is selected.
     */
    private void initProvinceCity() {
        showLoadingDialog();
        ll_root.post(new Runnable() {
            @Override
            public void run() {
                cityListJson = SharePersistent.getInstance().get(AddEmergencyInfoActivity.this, "sCITY_LIST_KEY");
                LogTools.e(TAG, "获取城市列表" + cityListJson);
                getProvinces(cityListJson);
                proviceAdapter = new ArrayAdapter<>(AddEmergencyInfoActivity.this, R.layout.item_spinner, provinceString);
                proviceAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                provinceSpinner.setAdapter(proviceAdapter);
                provinceSpinner.setOnItemSelectedListener(new ProvinceSelectedListener(mContext));
                provinceSpinner.setVisibility(View.VISIBLE);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Maps a province name to its guid; getCitys matches that guid against each city's fGuid. If
     * two names are the same, the later guid replaces the earlier one.
     */
    HashMap<String, String> provinceHash = new HashMap<String, String>();//用于解析获取省的guid
    /**
     * Fixed at 34 slots filled by position from the first 34 JSON entries; slots the parse does
     * not reach stay null.
     */
    String[] provinceString = new String[34];//存储34个省，自治区，直辖市

    /**
     * Each selection shows the province name in a toast, looks up its guid, rebuilds cityString
     * through getCitys, and installs a new city adapter and listener, so the city list always
     * belongs to the current province.
     */
    class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
        Context context;

        public ProvinceSelectedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            String province = provinceString[position];
            Toast.makeText(context, province, Toast.LENGTH_LONG).show();
            String fGuid = provinceHash.get(province);
            cityString = getCitys(fGuid, cityListJson);
            cityAdapter = new ArrayAdapter<String>(context,
                    R.layout.item_spinner, cityString);
            cityAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
            citySpinner.setAdapter(cityAdapter);
            citySpinner.setOnItemSelectedListener(new CitySelectedListener());
            citySpinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Treats the first 34 elements of the array as provinces with "guid" and "cityName". Any
     * exception, such as null or malformed JSON or fewer than 34 elements, is printed and ends the
     * loop, and entries already filled are kept.
     */
    public void getProvinces(String cityListJson) {
        try {
            JSONArray jsonArray = new JSONArray(cityListJson);
            for (int i = 0; i < 34; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String guid = object.getString("guid");
                String cityName = object.getString("cityName");
                provinceHash.put(cityName, guid);
                provinceString[i] = cityName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * City name to cityNo for the currently selected province only; getCitys clears it first on
     * every call.
     */
    HashMap<String, String> cityHash = new HashMap<String, String>();
    String[] cityString;
    String cityNo = null;//存储选中的城市编号

    /**
     * Turns the selected city name into its cityNo through cityHash; an empty name falls back to
     * the number of the first city in the list.
     */
    class CitySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            String city = cityString[position];
            if (city.equals("") || city == null) {
                String cityFrist = cityString[0];
                cityNo = cityHash.get(cityFrist);
            } else {
                cityNo = cityHash.get(city);
                Log.i("city_debug", "cityNo" + cityNo);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Collects the names of entries whose fGuid equals the given province guid, fills cityHash,
     * and returns an array trimmed to the number of matches. If nothing matches or the JSON fails
     * to parse, the result is an empty array. With more than 21 matches, the write past the end of
     * the buffer throws, the exception is caught, and the first 21 names are kept.
     */
    public String[] getCitys(String fGuid, String cityListJson) {
        cityHash.clear();
        String[] cityString = new String[21];//数组初始化,现在最多21个城市，实际是现有多少城市返回给我多大数组
        try {
            JSONArray jsonArray = new JSONArray(cityListJson);
            int count = jsonArray.length();
            boolean isHas = false;
            int num = 0;
            int j = 0;
            // The scan starts at index 33, which is also the last province slot, and runs to the
            // end of the array unless the early stop below triggers.
            for (int i = 33; i < count; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String fguid = object.getString("fGuid");
                String cityName = object.getString("cityName");
                String cityNo = object.getString("cityNo");
                if (fguid.equals(fGuid)) {
                    cityHash.put(cityName, cityNo);
                    cityString[num++] = cityName;
                    isHas = true;
                } else {
                    // Assumes a province's cities sit next to each other. After the first match,
                    // non-matching entries are counted, and the scan stops at the sixth of them; j
                    // is never reset, so the count covers the whole tail. Example: matches at 40
                    // to 45 and misses from 46 on give a break at 51 with num = 6.
                    if (isHas) {
                        j++;
                        if (j > 5) {
                            Log.i("city_debug", "城市数:" + num);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finds the first null slot; the names before it are the matches. Example: 6 names give m
        // = 6 and a 6-element result.
        int m = 0;
        String[] cityStrings = new String[m];//字符串数组的赋值，必须在重新设置大下，才能赋值成功
        for (m = 0; m < cityString.length; m++) {
            if (cityString[m] == null) {
                break;
            }
        }
        cityStrings = new String[m];
        for (int i = 0; i < cityStrings.length; i++) {
            cityStrings[i] = cityString[i];
        }
        return cityStrings;
    }

    /**
     * A Calendar with the China locale supplies today's date. Both labels show it as
     * year-month-day with no zero padding, so a single-digit month or day appears as one digit.
     */
    private void initDate() {
        calendar = Calendar.getInstance(Locale.CHINA);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        tv_Time.setText(year + "-" + month + "-" + day);
        tv_birthday.setText(year + "-" + month + "-" + day);
    }

    /**
     * Binds the click targets, the height spinner, the sex radio group and the watchers on the
     * required fields. It relies on init having already looked up the views and filled datas.
     */
    private void initListener() {
        //初始化点击监听
        tv_Time.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        bt_Pulic.setOnClickListener(this);
        civ_Head.setOnClickListener(this);

        //电话号码输入框的监听
        et_Contacts_Phone.addTextChangedListener(new MyTextWatcher(et_Contacts_Phone));
        // The adapter and the selection listener both read R.array.height, so a position always
        // maps back to the same label that is displayed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, mContext.getResources()
                .getStringArray(R.array.height));
        spinner_Height.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinner_Height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] heights = getResources().getStringArray(R.array.height);
                selectedHeight = heights[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //RadioGroup的选中监听
        rg_Sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rb_Woman.getId()) {
                    selectorSex = "女";
                } else {
                    selectorSex = "男";
                }
            }
        });

        // Each required field recomputes flag_edit across all five fields on every change, then
        // enables or disables the publish button together with flag_head. This is the only place
        // that sets flag_enter_listener.
        for (final EditText et : datas) {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    flag_enter_listener = true;
                    flag_edit = true;
                    for (EditText editText : datas) {
                        String contend = editText.getText().toString().trim();
                        if (contend.length() == 0) {
                            flag_edit = false;
                            break;
                        }
                    }
                    if (flag_edit && flag_head) {
                        bt_Pulic.setBackgroundResource(R.drawable.xr_public_selector);
                        bt_Pulic.setClickable(true);
                    } else {
                        bt_Pulic.setBackgroundResource(R.drawable.comm_btn_cancel);
                        bt_Pulic.setClickable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Trims the field when it loses focus. Writing the text back fires the watcher above,
            // so the button state is re-evaluated with the trimmed values; a field of only spaces
            // counts as empty.
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String string = et.getText().toString().trim();
                        et.setText(string);
                    }
                }
            });
        }
    }

    /**
     * 显示返回按钮
     */
    @Override
    protected final void showBack() {
        back = (android.view.View) findViewById(R.id.base_top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogIsAbandoned();
            }
        });
    }

    //是否放弃寻人、
    private void showDialogIsAbandoned() {
        // The first listener closes the dialog and finishes the activity, discarding the report;
        // the second only closes the dialog.
        dialogBack = new CommonDialog((Activity) mContext, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBack.dismiss();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBack.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle), Tools.getStr(mContext, R.string.isAbandonFindContent),
                Tools.getStr(mContext, R.string.abandon), Tools.getStr(mContext, R.string.go));
        dialogBack.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_time:
                showDatePickerDialog(tv_Time);
                break;
            case R.id.tv_birthday:
                showDatePickerDialog(tv_birthday);
                break;
            case R.id.bt_pulic:
                //点击发布时得出这些内容
                pulicMissingPersonMessage();
                break;
            case R.id.civ_Head:
                //点击头像出现对话框,选择拍照还是从相册中获取
                showDialogSelect();
                break;
        }
    }

    /**
     * The picker always opens at the date captured in initDate, not at the date the label
     * currently shows. The max date is now, so future dates cannot be chosen.
     */
    private void showDatePickerDialog(final TextView textView) {
        // the picker works with 0-based months while the month field is 1-based
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                textView.setText(year + "-" + (++month) + "-" + dayOfMonth);
            }
        }, year, month - 1, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        showDialogIsAbandoned();
    }

    //点击头像出来的对话框
    private void showDialogSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.dialog_change_photo, null);
        TextView tv_Photo = (TextView) view.findViewById(R.id.tv_photo);
        TextView tv_Location = (TextView) view.findViewById(R.id.tv_location);
        tv_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera(TAKE_PHOTO);
                dialogHead.dismiss();
            }
        });
        tv_Location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPhotoChose();
                dialogHead.dismiss();
            }
        });
        builder.setView(view);
        dialogHead = builder.show();
    }

    //从系统相册选择
    private void locationPhotoChose() {
        // The picked image comes back to onActivityResult under LOCATION_PHOTO_CHOSE, with its
        // content URI in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, LOCATION_PHOTO_CHOSE);
    }

    // 拍照获取图片 , 首先需要到AndroidManifest设置相机相关权限
    public void showCamera(int requestCode) {
        // If the camera permission is missing, it is requested with code 1 and the camera is not
        // launched on this call.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The file is created before the intent starts, so the camera writes the full
                // image there through EXTRA_OUTPUT and the result intent does not need to carry
                // it.
                photoFile = PhotoUtil.createFile(mContext);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, requestCode);// 采用ForResult
            } else {
                Toast.makeText(mContext, "内存卡不存在", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOCATION_PHOTO_CHOSE && resultCode == Activity.RESULT_OK) {
            Uri path = data.getData();
            if (path != null && !TextUtils.isEmpty(path.getPath())) {
                newCropUri();
                startPhotoZoom(path, CROP_PHOTO);
            }
        } else if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // 拍照
            if (photoFile != null) {
                // 修改拍照的图片
                newCropUri();
                startPhotoZoom(Uri.fromFile(photoFile), CROP_PHOTO);
            }
        } else if (requestCode == CROP_PHOTO && resultCode == Activity.RESULT_OK) {
            //进而转化为输入流
            try {
                transleteStreamAndUpload();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogTools.e("cneb", "裁剪后的uri转输入流失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the crop output and copies it through FileUtils into a new file from PhotoUtil. It
     * then shows a loading dialog and uploads with this activity as the callback; onResponse and
     * onError both dismiss that dialog. A FileNotFoundException from opening cropUri goes to the
     * catch in onActivityResult.
     */
    private void transleteStreamAndUpload() throws FileNotFoundException {
        InputStream input = getContentResolver().openInputStream(cropUri);
        uploadFile = PhotoUtil.createFile(mContext);
        //输入流写入文件
        FileUtils.inputstreamtofile(input, uploadFile);
        if (uploadFile == null || uploadFile.length() == 0) {
            ToastUtils.showToast(mContext, "上传文件为空或者大小为0");
        }
        //上传头像
        showLoadingDialog("上传中...");
        PhotoUtil.uploadEmergencyImg((Activity) mContext, "http://service.example:8080/imgUploadFilter/ANDROID", uploadFile, this);

    }


    @Override
    public void onResponse(String response) {
        dismissLoadingDialog();
        ToastUtils.showToast(mContext, "上传头像成功");
        LogTools.e("---", response);
        headimgurl = new Gson().fromJson(response, ImageEntity.class).getResult();
        flag_head = true;
        if (flag_edit && flag_head && flag_enter_listener) {
            bt_Pulic.setBackgroundResource(R.drawable.xr_public_selector);
            bt_Pulic.setClickable(true);
        } else {
            bt_Pulic.setBackgroundResource(R.drawable.comm_btn_cancel);
            bt_Pulic.setClickable(false);
        }
        try {
            //设置显示上传的头像
            Bitmap bitMap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(uploadFile)));
            civ_Head.setImageBitmap(bitMap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError() {
        dismissLoadingDialog();
        ToastUtils.showToast(mContext, "上传头像失败");
    }

    /**
     * A separate file for each crop, so a later crop does not overwrite an earlier output that may
     * still be uploading.
     */
    private void newCropUri() {
        cropUri = Uri.fromFile(PhotoUtil.createFile(mContext));
    }


    //进行裁剪的方法
    public void startPhotoZoom(Uri imgurl, int requestCode) {
        // Uses the system crop action. With return-data false, the 300x300 JPEG is written to
        // cropUri instead of being returned in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imgurl, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    private void init() {
        // mContext is set first because the listeners, dialogs and spinner setup all use it.
        mContext = this;
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        civ_Head = (CircularImage) findViewById(R.id.civ_Head);
        et_Name = (EditText) findViewById(R.id.et_name);
        rg_Sex = (RadioGroup) findViewById(R.id.rg_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_Time = (TextView) findViewById(R.id.tv_time);
        et_Adress = (EditText) findViewById(R.id.et_adress);
        et_Describe = (EditText) findViewById(R.id.et_describe);
        et_Contacts_Name = (EditText) findViewById(R.id.et_contacts_name);
        et_Contacts_Phone = (EditText) findViewById(R.id.et_contacts_phone);
        bt_Pulic = (Button) findViewById(R.id.bt_pulic);
        rb_Man = (RadioButton) findViewById(R.id.rb_man);
        rb_Woman = (RadioButton) findViewById(R.id.rb_woman);
        spinner_Height = (Spinner) findViewById(R.id.spinner_height);
        provinceSpinner = (Spinner) findViewById(R.id.spinner_provincial);
        citySpinner = (Spinner) findViewById(R.id.spinner_city);
        // Checking the male button matches the default of selectorSex, so the sent value and the
        // visible choice agree from the start.
        rb_Man.setChecked(true);
        // The order here sets which empty field the watcher loop finds first; it does not change
        // the result.
        datas.add(et_Name);
        datas.add(et_Adress);
        datas.add(et_Describe);
        datas.add(et_Contacts_Name);
        datas.add(et_Contacts_Phone);
    }

    /**
     * Stays null until the first successful upload; org.json drops a key whose value is put as
     * null, so the payload has no headimgurl field in that case.
     */
    private String headimgurl;

    /**
     * Gathers every field, checks the phone number, builds the JSON payload and posts it. On
     * success it shows a toast and finishes; on error it only dismisses the loading dialog and
     * logs. The province and city values are the visible text of the selected spinner views, not
     * the guid or cityNo.
     */
    private void pulicMissingPersonMessage() {
        String pname = getMyText(et_Name);
        String birthdate = getMyText(tv_birthday);
        String losstime = getMyText(tv_Time);
        String origop = getMyText((TextView) provinceSpinner.getSelectedView());
        String origocity = getMyText((TextView) citySpinner.getSelectedView());
        String lostadress = getMyText(et_Adress);
        String feature = getMyText(et_Describe);
        String contacts = getMyText(et_Contacts_Name);
        String contactphone = getMyText(et_Contacts_Phone);
        // A single space is used when no user id is stored.
        String userId = persistent.getString(mContext, "LOGIN_USER_ID", " ");

        // Spaces are removed before validation and sending, so "123 4567" is checked and sent as
        // "1234567". On failure the field is cleared, which through its watcher also disables the
        // publish button.
        final String cell = contactphone.replace(" ", "");
        if (!PatternUtils.isMobileNO(cell)) {
            ToastUtils.showToast(mContext, "手机号不存在");
            et_Contacts_Phone.setText("");
            return;
        }

        // A failed put is only printed; the payload is still sent with whatever keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pname", pname);
            jsonObject.put("psex", selectorSex);
            jsonObject.put("birthdate", birthdate);
            jsonObject.put("pheight", selectedHeight);
            jsonObject.put("losttime", losstime);
            jsonObject.put("origop", origop);
            jsonObject.put("origocity", origocity);
            jsonObject.put("lostaddress", lostadress);
            jsonObject.put("feature", feature);
            jsonObject.put("contacts", contacts);
            jsonObject.put("headimgurl", headimgurl);
            jsonObject.put("userId", userId);
            jsonObject.put("contactphone", cell);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        showLoadingDialog("上传中...");
        OkHttpUtils
                .post()
                .url("http://service.example:8080/APPSearchPersonServlet")
                .addParams("message", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        Log.e(TAG, "onError() called with: call = [" + call + "], e = [" + e + "], id = [" + id + "]");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(mContext.getApplicationContext(), "发布成功，等待审核，您可以在我的寻人中查看");
                        finish();
                        Log.e(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
                    }
                });
    }

    /**
     * An EditText argument resolves to this overload and any other TextView to the next; both
     * return the trimmed text.
     */
    private String getMyText(EditText et) {
        return et.getText().toString().trim();
    }

    private String getMyText(TextView et) {
        return et.getText().toString().trim();
    }

}
