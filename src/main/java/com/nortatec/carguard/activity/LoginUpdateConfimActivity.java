/*
 * Runs the change-password screen. It reads the stored user id, account and password hash from
 * SharedPreferences when it starts. On save it checks the MD5 of the typed old password against
 * that hash, requires the new and confirm fields to match and contain only ASCII letters and
 * digits, and sends both hashes to "user/modifypassword". On reply code "0" it stores the new hash
 * and returns to LoginActivity.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.MD5Util;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

/**
 * @ClassName LoginUpdateConfimActivity 
 * @Description 登陆密码更改 
 *
 */
public class LoginUpdateConfimActivity extends HWActivity implements
        View.OnClickListener {
    private EditText useroldPWD;
    private EditText usernewPWD;
    private EditText userconfPwd;
    private Button saveBtn;
    private Button backBtn;
    private String newpassword;
    private String oldpassword;
    private TextView accountView;
    private String userid;
    private String userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_login_layout_ui);
        init();
        setOnCilk();
    }

    private void init() {
        backBtn = (Button) findViewById(R.id.updatelogin_btn_back);
        saveBtn = (Button) findViewById(R.id.updatelogin_save_btn);
        accountView = (TextView) findViewById(R.id.user_et);
        userid = SharedPreferencesHelper.getSharedPreferences().getString(
                "userid", "");
        userAccount = SharedPreferencesHelper.getSharedPreferences().getString(
               "userAccount", "");
        // This stored hash is overwritten by the typed old password in onClick before
        // modifyPwdRequest reads it.
        oldpassword = SharedPreferencesHelper.getSharedPreferences().getString(
                "password", "");
        accountView.setText(userAccount);
        useroldPWD = (EditText) findViewById(R.id.oldPWD_et);
        usernewPWD = (EditText) findViewById(R.id.newPWD_et);
        userconfPwd = (EditText) findViewById(R.id.conf_newPWD_et);
    }

    private void setOnCilk() {
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        
        // The fields are read on every click, including back, so oldpassword and newpassword
        // always hold the latest typed text when the request is built.
        oldpassword = useroldPWD.getText().toString().trim();
        newpassword = usernewPWD.getText().toString().trim();
        String confirmPwd = userconfPwd.getText().toString().trim();
        String storedPassword = SharedPreferencesHelper.getSharedPreferences()
                .getString("password", "");
        switch (v.getId()) {
        case R.id.updatelogin_btn_back:
            actFinish();
            break;
        case R.id.updatelogin_save_btn:
            // The check compares hashes: the stored value is an MD5 written at login, so the typed
            // text is hashed before the comparison.
            if (!storedPassword.equals(MD5Util.md5(oldpassword))) {
                Toast.makeText(getApplicationContext(), getString(R.string.password_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                // An empty field or any character outside 0-9, a-z and A-Z is rejected before the
                // match check.
                if (!checkInput(newpassword) || !checkInput(confirmPwd)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.password_empty_error),
                            Toast.LENGTH_SHORT).show();
                } else if (!confirmPwd.equals(newpassword)) {
                    Toast.makeText(getApplicationContext(),getString(R.string.password_different_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    modifyPwdRequest();
                    showSyncNetLoading();
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * Returns false for empty input. For example, "abc1" passes, while "ab c" and "pässe" fail at
     * the first character outside the allowed ranges.
     */
    private boolean checkInput(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 0) {
            return false;
        } else {
            for (char c : chars) {
                if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Sends the old and new passwords as MD5 hashes, plus the new password as typed under
     * "neworiginalpassword".
     */
    private void modifyPwdRequest() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", userid);
        data.put("oldpassword", MD5Util.md5(oldpassword));
        data.put("newpassword", MD5Util.md5(newpassword));
        data.put("neworiginalpassword", newpassword);
        data.put("appID", "0");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "user/modifypassword", data,
                "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        String code = request.getCode();
        if ("0".equals(code)) {
            // The new hash replaces the stored one, so the next change on this screen is checked
            // against it.
            SharedPreferencesHelper.getEditor().putString(
                    "password", MD5Util.md5(newpassword));
            SharedPreferencesHelper.getEditor().commit();
            Toast.makeText(getApplicationContext(), R.string.changesuccess,
                    Toast.LENGTH_LONG).show();
            // Stores "1" under a key equal to the stored user id.
            SharedPreferencesHelper.putString(SharedPreferencesHelper.getString("userid", ""), "1");
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),LoginActivity.class );
            startActivity(intent);
            actFinish();
        } else {
            // On failure it only logs; the screen stays open with the typed values.
            DebugLog.logi("password", "fail file: " + request.toString());
        }
        super.parseResponse(request);
    }

}
