/*
 * Shows a text box for a suggestion or complaint and sends its text with the stored user id as a
 * "feedback" GET request through m_request, with m_handler passed to the request. onCreate loads
 * the layout, then init finds the views and attaches the length warning, then setOnClick wires
 * both buttons, so the views exist before any listener is set. parseResponse closes the screen
 * when the reply code is "0" and shows an alert dialog otherwise.
 */
package com.nortatec.carguard.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

public class RecommendedFeedbackActivity extends HWActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendfeed_layout_ui);
        init();
        setOnClick();
    }

    /**
     * A single request object, reused for each submit from this screen.
     */
    private NBRequest m_request = new NBRequest();

    private Button mBackBtn;
    private Button mSubmitBtn;
    private EditText mEditText;

    /**
     * 初始化控件
     */
    private void init() {
        mBackBtn = (Button) findViewById(R.id.recommend_btn_back);
        mSubmitBtn = (Button) findViewById(R.id.recommend_btn_sava);
        mEditText = (EditText) findViewById(R.id.recommend_edit);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only warns: the toast shows after each edit that leaves 140 or more trimmed
                // characters, so typing a 141st character shows it again, but nothing here cuts or
                // blocks the text.
                if (mEditText.getText().toString().trim().length() >= 140) {
                    Toast.makeText(RecommendedFeedbackActivity.this, R.string.input_exceed_max, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void setOnClick() {
        mBackBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_btn_back:
                this.actFinish();
                break;
            case R.id.recommend_btn_sava:
                String feedback = mEditText.getText().toString();
                // The check uses the untrimmed text, so only a box of length zero is refused here.
                if (feedback.isEmpty()){
                    Toast.makeText(this.getApplicationContext(), R.string.toast_notify_input_empty, Toast.LENGTH_SHORT).show();
                }else {
                    HashMap<String, String> sendData = new HashMap<String, String>();
                    // The user id comes from shared preferences and is sent as an empty string
                    // when none is stored.
                    sendData.put("userid", SharedPreferencesHelper.getString("userid", ""));
                    // This screen always sends consultantid empty.
                    sendData.put("consultantid","");
                    sendData.put("content", feedback);
                    m_request.sendRequest(m_handler, "feedback", sendData, "GET",null);
                }

                break;
        }
    }
    public void parseResponse(NBRequest request)
    {
        super.parseResponse(request);
        String code = request.getCode();
        if (code.equals("0")) {
            this.actFinish();
        }else{
            this.alertDialog("提交反馈失败！","确定");
        }
    }

}
