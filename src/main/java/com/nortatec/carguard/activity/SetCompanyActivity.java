/*
 * Lets the user enter a rescue company name and phone number, stores them with
 * SharedPreferencesHelper and returns to KeyRescueActivity. onCreate inflates the layout, init
 * binds the views and reads the stored user id, and setOnClik routes both buttons to onClick,
 * which sends the save button on to saveData.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nortatec.cargard.R;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

/**
 * 救援公司设置页
 *
 */
public class SetCompanyActivity extends HWActivity implements View.OnClickListener {
    private Button mBack;
    private Button mSave;
    private EditText mEditName;
    private EditText mEditPhone;
    private Intent intent;
    // 保存userid，如果点击保存则带到下一页设置页
    private String saveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_company_layout_ui);
        init();
        setOnClik();
    }

    private void init() {
        mBack = (Button) findViewById(R.id.set_company_btn_back);
        mSave = (Button) findViewById(R.id.set_company_btn_save);
        mEditName = (EditText) findViewById(R.id.set_company_ev);
        mEditPhone = (EditText) findViewById(R.id.set_company_phone_ev);
        // Read once when the page is built; if no user id is stored, the empty default is what
        // saveData later writes.
        saveId = SharedPreferencesHelper.getString("userid", "");
    }

    private void setOnClik() {
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and a successful save both end this page with actFinish and open KeyRescueActivity;
        // any other view falls to default and does nothing.
        switch (v.getId()) {
        case R.id.set_company_btn_back:
            intent = new Intent();
            intent.setClass(getApplicationContext(), KeyRescueActivity.class);
            actFinish();
            startActivity(intent);
            break;
        case R.id.set_company_btn_save:
            saveData();
            break;

        default:
            break;
        }
    }

    private void saveData() {
        // 获取支持公司信息
        String EditName = mEditName.getText().toString().trim();
        String EditPhone = mEditPhone.getText().toString().trim();
        // 公司名称和电话都不为空时才保存
        if (EditName != null && !"".equals(EditName)) {
            if (EditPhone != null && !"".equals(EditPhone)) {
                showLoading();
                /** 将数据保存到本地文件中 */
                SharedPreferencesHelper.putString("updateid", saveId);
                SharedPreferencesHelper.putString("mEditName", EditName);
                SharedPreferencesHelper.putString("mEditPhone", EditPhone);
                // 一键救援页
                intent = new Intent();
                intent.setClass(getApplicationContext(), KeyRescueActivity.class);
                actFinish();
                startActivity(intent);
            } else {
                alertDialog(R.string.import_safety_phone);
            }
        } else {
            alertDialog(R.string.import_safety);
        }
    }
}
