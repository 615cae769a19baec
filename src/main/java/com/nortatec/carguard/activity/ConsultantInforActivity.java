/*
 * Shows the user's consultant profile. onCreate first dismisses any progress dialog, then init
 * shows the loading dialog, binds the four text views and sends a "user/profileconsultant" GET
 * with the stored userid. The reply comes back through m_handler to parseResponse, which dismisses
 * the dialog and, on code "0", copies the shop, name, sex and phone out of the "consultant"
 * object. A click on the back button closes the screen.
 */
package com.nortatec.carguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ConsultantInforActivity extends HWActivity implements
		View.OnClickListener {
	private TextView tx_shop;
	private TextView tx_name;
	private TextView tx_sex;
	private TextView tx_phone;

	private Button mImageButton;
	private NBRequest m_request = new NBRequest();
	private HashMap<String, String> data = new HashMap<String, String>();
	private int sex_res_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.consultantinfor_list_layout_ui);
		// The dismiss comes before init, which shows the loading dialog again for the request.
		dismissProgressDialog();
		init();
		setOnClick();
	}

	private void init() {
		showProgressDialog(R.string.netLoading);
		mImageButton = (Button) findViewById(R.id.consult_btn_back);
		tx_shop = (TextView) findViewById(R.id.consultant_tx_shop);
		tx_name = (TextView) findViewById(R.id.consultant_tx_name);
		tx_sex = (TextView) findViewById(R.id.consultant_tx_sex);
		tx_phone = (TextView) findViewById(R.id.consultant_tx_phone);
		// 请求顾问信息
		data.put("userid", SharedPreferencesHelper.getString("userid", ""));
		m_request.sendRequest(m_handler, "user/profileconsultant", data, "GET",
				null);
	}

	private void setOnClick() {

		mImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		actFinish();
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		dismissProgressDialog();
		if (request.getCode().equals("0")) {
			JSONObject json = request.getBodyJSONObject();
			JSONObject json_consultant = json.optJSONObject("consultant");
			// Each field falls back to an empty string when its key is absent.
			tx_shop.setText(json_consultant.optString("shopname", ""));
			tx_name.setText(json_consultant.optString("consultantname", ""));
			// "0" maps to the man string, and any other value, including a missing one, maps to
			// woman.
			sex_res_id = json_consultant.optString("consultantsex", "").equals(
					"0") ? R.string.man : R.string.woman;
			tx_sex.setText(sex_res_id);
			tx_phone.setText(json_consultant.optString("consultantphone", ""));
		}
	}
}
