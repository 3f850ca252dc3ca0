/*
 * Edits one emergency contact: it prefills the name and phone from the starting Intent, keeps the
 * two field icons and the complete button in step with whether the fields are blank, and returns
 * both values with RESULT_OK once the phone passes the mobile-number check. initView must run
 * before initListener, because the listeners use the views, the datas list and the phone value
 * that initView fills in. Leaving by the top back arrow or the system back key goes through a
 * confirm dialog, and the isNoContact extra decides where confirming it leads.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.MyTextWatcher;
import cneb.app.utils.PatternUtils;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;

import java.util.ArrayList;

/**
 * 紧急联系人界面
 */
public class VoiceEmergencyContactActivity extends BaseActivity {

    private EditText   et_Name;
    private EditText   et_Phone;
    private Context    mContext;
    private Button     bt_Complete;
    private CommonDialog dialogBack;
    private ImageView ivPhone;
    private ImageView ivName;
    private String phone;
    /**
     * Fields that must all be non-blank for the complete button to be enabled; initView adds them
     * in the order name, phone.
     */
    private ArrayList<EditText> datas = new ArrayList<>();
    /**
     * Read from the isNoContact extra; chooses between finish and returning to HomeActivity in
     * showDialogBack.
     */
    private boolean isNoContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_emergency_contact);
        Tools.setStatusBarColor(this);
        setTopTitle(R.string.contact_message);
        showBack();
        initView();
        initListener();
    }

    private void initListener() {
        et_Phone.addTextChangedListener(new MyTextWatcher(et_Phone));

        bt_Complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Spaces are removed as well as trimmed, so the number that is validated and
                // returned has no inner spaces. An invalid number keeps the screen open and shows
                // a toast.
                String inputPhone = et_Phone.getText().toString().trim().replace(" ", "");
                String inputName = et_Name.getText().toString().trim();
                if (PatternUtils.isMobileNO(inputPhone)) {
                    Intent intent = new Intent();
                    intent.putExtra("name", inputName);
                    intent.putExtra("phone", inputPhone);
                    // The caller only reads the extras when it sees RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showToast(mContext, "您输入的手机号码无效\n请重新填写");
                }
            }
        });
        // Swaps the phone icon between the no-focus and active backgrounds as the field moves
        // between blank and non-blank; the text is trimmed, so a field holding only spaces counts
        // as blank.
        et_Phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_Phone.getText().toString().trim().length() == 0) {
                    ivPhone.setBackgroundResource(R.drawable.comm_btn_no_focus);
                } else {
                    ivPhone.setBackgroundResource(R.drawable.xr_public_selector);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same icon logic for the name field.
        et_Name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_Name.getText().toString().trim().length() == 0) {
                    ivName.setBackgroundResource(R.drawable.comm_btn_no_focus);
                } else {
                    ivName.setBackgroundResource(R.drawable.xr_public_selector);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each field gets a watcher that rescans every field in datas, so the button state depends
        // on both fields and not only on the one edited. Example: name A with a blank phone gives
        // the cancel background and an unclickable button, and typing one phone digit enables it.
        for (EditText ev : datas) {
            ev.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    boolean isComplete = true;
                    for (EditText et : datas) {
                        if (et.getText().toString().trim().length() == 0) {
                            isComplete = false;
                            break;
                        }
                    }
                    if (!isComplete) {
                        bt_Complete.setBackgroundResource(R.drawable.comm_btn_cancel);
                        bt_Complete.setClickable(false);
                    } else {
                        bt_Complete.setBackgroundResource(R.drawable.xr_public_selector);
                        bt_Complete.setClickable(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // The watchers are attached by now, so setting the prefilled phone fires them and they set
        // the phone icon and button state; the next line then replaces the icon background with
        // the fixed highlight color.
        if(!TextUtils.isEmpty(phone)){
            et_Phone.setText(phone);
            ivPhone.setBackgroundColor(Color.parseColor("#014c80"));
        }
    }

    private void initView() {
        mContext = this;
        et_Name = (EditText) findViewById(R.id.et_name);
        et_Phone = (EditText) findViewById(R.id.et_phone);
        bt_Complete = (Button) findViewById(R.id.bt_complete);
        ivName = (ImageView) findViewById(R.id.iv_name);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);

        datas.add(et_Name);
        datas.add(et_Phone);

        // The name is set here, before any watcher exists, so nothing reacts to it; that is why
        // the button is enabled explicitly below when both extras are present.
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        isNoContact = intent.getBooleanExtra("isNoContact", false);
        if(!TextUtils.isEmpty(name)) {
            et_Name.setText(name);
            ivName.setBackgroundColor(Color.parseColor("#014c80"));
        }
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)){
            bt_Complete.setBackgroundResource(R.drawable.xr_public_selector);
            bt_Complete.setClickable(true);
        }
    }

    @Override
    protected void showBack() {
        back = findViewById(R.id.base_top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialogBack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same confirmation instead of the default finish; leaving
        // this way never sets RESULT_OK, so the caller keeps its old contact.
        showDialogBack();
    };
    private void showDialogBack() {
        // A new CommonDialog is built on every call and kept in dialogBack so that its click
        // handlers can dismiss it. The first listener dismisses it and then either finishes
        // (isNoContact true) or starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the
        // activities stacked above an existing HomeActivity. The second listener only dismisses.
        dialogBack = new CommonDialog((Activity) mContext, "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBack.dismiss();
                if(isNoContact){
                    finish();
                } else {
                    Intent intent = new Intent(mContext,HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBack.dismiss();
            }
        }, Tools.getStr(mContext, R.string.hintTitle),
                Tools.getStr(mContext, R.string.sureGiveUpModify),
                Tools.getStr(mContext, R.string.abandon),
                Tools.getStr(mContext, R.string.go));
        dialogBack.show();
    }
}
