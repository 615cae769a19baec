/*
 * Shows the user's appointments as a list. Opening the screen resets the stored unread count;
 * every onResume shows a progress dialog and requests "book/mybook" with the user id and status
 * "1". parseResponse turns the "mylist" array into rows of creation date, booking time and a type
 * label for a SimpleAdapter, and shows an alert when the code is not "0". The back button sends a
 * mark-as-read request for the user and closes the screen.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointActivity extends HWActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView mTextView;
	private Button mIgbtn;
	private ListView mListView;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Request tags; only APPOINT replies are handled, and an APPOINTREAD reply reaches the default
	 * case.
	 */
	private static final int APPOINT = 1, APPOINTREAD = 2;

	private static String status = "1";
	private static int TYPE = 1;

	private String userid;

	private Intent intent;

	private Thread mThread = null;

	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_appoint_layout_ui);

		init();
		setOnClick();
		clearBookFallowUnread();
	}
	
	private void clearBookFallowUnread(){
		// Resets the stored unread count to 0 each time the screen is created.
		SharedPreferencesHelper.putString("book_fallow_unread", 0);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so the list is refreshed after returning from another screen.
		requestAppoint(status);
		super.onResume();
	}

	private void init() {
		mTextView = (TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.ser_my_reser));
		mIgbtn = (Button) findViewById(R.id.universal_btn_back);
		mListView = (ListView) findViewById(R.id.lv_appoint);
		userid = SharedPreferencesHelper.getSharedPreferences().getString("userid", "");
	}

	private void setOnClick() {
		mIgbtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void requestAppoint(String status) {

		showProgressDialog(R.string.netLoading);
		HashMap<String, String> senddata = new HashMap<String, String>();
		senddata.put("userid", userid);
		senddata.put("status", status);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(APPOINT);
		nbRequest.sendRequest(m_handler, "book/mybook", senddata,
				"GET", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		if ("0".equals(request.getCode())) {
			switch (request.getRequestTag()) {
			case APPOINT:
				// A new list is built for each reply, replacing the rows shown before.
				data = new ArrayList<HashMap<String, String>>();
				JSONObject bodyJSONObject = request.getBodyJSONObject();
				
				try {
					JSONArray array = bodyJSONObject.getJSONArray("mylist");
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Only the first 10 characters of "createtime" are shown; a shorter or
						// missing value (optString gives "") is shown as it is.
						String createtime = array.getJSONObject(i).optString("createtime");
						map.put("createtime","预约日期"
								+ (createtime.length() > 9 ? createtime.substring(0,10) : createtime));
						map.put("booktime", array.getJSONObject(i).optString(
								"booktime"));
						String type = array.getJSONObject(i)
								.optString("type");
						// Type codes "1", "2" and "3" map to display labels; any other value
						// leaves "type" out of that row's map.
						if (type.equals("1")) {
							map.put("type", "维修");
						} else if (type.equals("2")) {
							map.put("type", "保养");
						} else if (type.equals("3")) {
							map.put("type", "维修保养");
						}
						data.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
						R.layout.my_appoint_list_item, new String[] {
								"createtime", "booktime", "type" }, new int[] {
								R.id.my_appoint_date_id,
								R.id.my_appoint_time_id,
								R.id.my_appoint_type_id});
				simpleAdapter.notifyDataSetChanged();
				mListView.setAdapter(simpleAdapter);
				break;
			default:
				break;
			}
		}else {
			// Any code other than "0" shows an alert instead of the list.
			alertDialog(R.string.myAppoint);
		}

	}
	
	private void requestMarkRead(String userid){
		HashMap<String, String> sendupdate = new HashMap<String, String>();
		sendupdate.put("userid", userid);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setRequestTag(APPOINTREAD);
		nbRequest.sendRequest(m_handler, "book/updatetoreaded", sendupdate, "GET",
				"JSON");
	}

	@Override
	public void onClick(View v) {
		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The mark-as-read request is sent before the screen finishes.
		requestMarkRead(userid);
		actFinish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
