/*
 * Lists the user's service records in two tabs, repair and maintenance, and opens the evaluation
 * screen for the one tapped. The records come from a "book/mybook" request made with the saved
 * userid and the fixed status value. parseResponse splits the reply into two lists of maps keyed
 * "id", "time" and "scored". mType chooses which list is bound to the ListView and which list a
 * tapped row is read from. The tab listener installed in parseResponse keeps mType in step with
 * the selected tab. When the evaluation screen returns, the tab from the request code is selected
 * again and the records are reloaded.
 */
package com.nortatec.carguard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.adapter.RepairScoreAdapter;
import com.nortatec.carguard.network.NBRequest;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务评价
 */
public class SerEvaluationActivity extends HWActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{
	private Context context;
	private ListView list;
	private RepairScoreAdapter adapter;
	private Intent intent;
	//0 为维修， 1为保养
	private int mType = 0;
	
	private ArrayList<HashMap<String,String>> repairList;
	private ArrayList<HashMap<String,String>> maintenList;//  保养
	
	//标题栏
	private RadioButton repairBtn;
	private RadioButton maintenBtn;
	
	private Button backButton;
	private TextView mTextView;
	
	private String userid;
	/**
	 * Sent as the "status" parameter of every records request.
	 */
	private static String status = "3";
	
	private TabHost tab;
	
	private int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evalution_layout_ui);
		tab = (TabHost)findViewById(R.id.evalut_tab_host);
		tab.setup();
		tab.addTab(tab.newTabSpec(getString(R.string.subevaluation_title_repair))
				.setIndicator(getString(R.string.evalution_meter_data)).setContent(R.id.evalut_list_view));
		tab.addTab(tab.newTabSpec(getString(R.string.subevaluation_title_maintenance))
				.setIndicator(getString(R.string.evalution_fault_history)).setContent(R.id.evalut_list_view));
		// This listener only updates flag; parseResponse replaces it with one that rebinds the
		// list once records exist.
		tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				if("1".equals(tabId)){
					flag = 0;
				}
				if("2".equals(tabId)){
					flag = 1;
				}
			}
		});

		// switch to the second tab and back so the first tab ends up selected
		tab.setCurrentTab(1);
		tab.setCurrentTab(0);
		
		init();
		setOnClik();
		requestRecords();
	}
	
	
	private void init() {
		repairBtn = (RadioButton)findViewById(R.id.rbtn_repair);
		maintenBtn = (RadioButton)findViewById(R.id.rbtn_mainten);
		mTextView = (TextView)findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.ser_ping));
		backButton = (Button)findViewById(R.id.universal_btn_back);
		list = (ListView) findViewById(R.id.evalut_list_view);
		// An empty string is used when no userid has been saved.
		userid = SharedPreferencesHelper.getSharedPreferences().getString("userid", "");
	}
	
	private void setOnClik(){
		backButton.setOnClickListener(this);
		list.setOnItemClickListener(this);
		repairBtn.setOnCheckedChangeListener(this);
		maintenBtn.setOnCheckedChangeListener(this);
	}
	
	private void requestRecords() {
		
		HashMap<String,Object> data = new HashMap<String, Object>();
		data.put("userid", userid);
		data.put("status", status);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "book/mybook",data, "GET", "JSON");
	}
	
	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		dismissProgressDialog();
		repairList = new ArrayList<HashMap<String,String>>();
		maintenList = new ArrayList<HashMap<String,String>>();
		JSONObject jsonObject = request.getBodyJSONObject();
		// optJSONArray gives null for a missing or non-array key, and then the repair list stays
		// empty.
		JSONArray repairs = jsonObject.optJSONArray("repairlist");
		
		if (repairs != null) {
			for (int i = 0; i < repairs.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				try {
					String date = "";
					map.put("id", repairs.getJSONObject(i).optString("recordid"));
					String doneTime = repairs.getJSONObject(i).optString("time");
					int scored = repairs.getJSONObject(i).optInt("scored");
					// A 19-character time yields the label plus its first 10 characters; 9 or
					// fewer characters, including the empty string optString gives for a missing
					// key, yield the bare label.
					if ( doneTime.length() > 9 ){
						date = doneTime.substring(0, 10);
						map.put("time", "维修记录" + date);
					}
					else{
						map.put("time", "维修记录");
					}
					
					// Values other than 0 and 1 leave the map without a "scored" entry.
					if (scored == 0) {
						map.put("scored", "未评分");
					} else if (scored == 1) {
						map.put("scored", "已评分");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					map.put("time", "维修记录");
				}
				
				
				repairList.add(map);
			}
		}
		
		JSONArray maintens = jsonObject.optJSONArray("maintainlist");
		if (maintens != null) {
			for (int i = 0; i < maintens.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				try {
					String date = "";
					map.put("id", maintens.getJSONObject(i).optString("recordid"));
					String doneTime = maintens.getJSONObject(i).optString("time");
					int scored = maintens.getJSONObject(i).optInt("scored");
					if ( doneTime.length() > 9 ){
						date = doneTime.substring(0, 10);
						map.put("time", "保养记录" + date);
					}
					else{
						map.put("time", "保养记录");
					}
					
					if (scored == 0) {
						map.put("scored", "未评分");
					} else if (scored == 1) {
						map.put("scored", "已评分");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					map.put("time", "保养记录");
				}
				
				
				maintenList.add(map);
			}
		}
		
		// Rebuilt on every response so it binds the freshly parsed lists; any tab tag other than
		// the repair tag selects maintenance and sets mType to 1.
		tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				SimpleAdapter adapter ;
				if(tabId.equals(getString(R.string.subevaluation_title_repair))){
					adapter = new SimpleAdapter(SerEvaluationActivity.this, repairList, R.layout.evalution_list_item_ui,
							 new String[]{"time","scored"},
							 new int[]{R.id.case_list_item_time,R.id.case_list_item_fen});

					list.setAdapter(adapter);
					
					mType = 0;
				}else{
					adapter = new SimpleAdapter(SerEvaluationActivity.this, maintenList, R.layout.evalution_list_item_ui,
							 new String[]{"time","scored"},
							 new int[]{R.id.case_list_item_time,R.id.case_list_item_fen});

					list.setAdapter(adapter);
					mType = 1;
				}
			}
		});

		ArrayList<HashMap<String,String>> shown;
		// mType may have been set by onActivityResult, so after a reload the list matches the tab
		// that was reselected.
		shown = (mType == 0) ? repairList : maintenList;

		SimpleAdapter adapter = new SimpleAdapter(this, shown, R.layout.evalution_list_item_ui,
				 new String[]{"time","scored"},
				 new int[]{R.id.case_list_item_time,R.id.case_list_item_fen});
		list.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int
			position, long id) {
		// position indexes the list chosen by mType, which matches the adapter currently shown.
		intent = new Intent();
		switch(mType){
		case 0: 
			intent.setClass(SerEvaluationActivity.this,SerEvalutionSubActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("type", mType); // mType = 0 为维修
			intent.putExtra("id", repairList.get(position).get("id"));
			// "notscored" is true only when the row's label is the unscored text.
			intent.putExtra("notscored", repairList.get(position).get("scored").equals("未评分"));
			break;
		case 1:
			intent.setClass(SerEvaluationActivity.this,SerEvalutionSubActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("type", mType);
			intent.putExtra("id", maintenList.get(position).get("id"));
			intent.putExtra("notscored", maintenList.get(position).get("scored").equals("未评分"));
			break;
		}
		// The request code is the tab index, 0 or 1, and onActivityResult reads it back as both
		// mType and the tab to select.
		startActivityForResult(intent, tab.getCurrentTab());
	}

	
	/**
	 * 处理标题栏按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click finishes the screen.
		actFinish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tab indexes and mType values coincide: 0 is repair and 1 is maintenance.
		mType = requestCode;
		tab.setCurrentTab(requestCode);
		// Reloading brings in scores that may have been submitted on the evaluation screen.
		requestRecords();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The event for the radio button being unchecked is ignored; only the newly checked one
		// selects a tab.
		if(isChecked){
			switch(buttonView.getId()){
			
			case R.id.rbtn_repair:  //维修
				tab.setCurrentTab(0);
				break;
			case R.id.rbtn_mainten://保养
				tab.setCurrentTab(1);
				break;
			}
		}
	}
}
