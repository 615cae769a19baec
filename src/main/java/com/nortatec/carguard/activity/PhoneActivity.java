/*
 * Shows a fixed list of named phone numbers from two string-array resources and opens the dialer
 * for a tapped entry. init binds the name–number pairs to the list through a SimpleAdapter.
 * onItemClick reads the number back from the tapped row and hands it to the system dialer.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  拨打电话界面
 */
public class PhoneActivity extends HWActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Paired by index with phone, so phone must have at least as many entries as name.
	 */
	private String[] name;
	private String[] phone ;
	private TextView mTextView;
	private ListView mListView;
	ArrayList<HashMap<String, Object>> arrayList;
	private Intent intent;
	private Button imageButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_layout_ui);
		Resources res = getResources();
		name = res.getStringArray(R.array.phone_array);
		phone = res.getStringArray(R.array.phone_call_array);
		init();
		setOnCilk();
	}
	private void init() {
		mTextView = (TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.traffic_phone));
		imageButton = (Button) super.findViewById(R.id.universal_btn_back);
		mListView = (ListView)findViewById(R.id.commm_list_item_id);
		// The keys Name and Phone map each row's values to phone_tv1 and phone_tv2.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, getData(), R.layout.phone_list_layout_ui, 
				new String[]{"Name","Phone"}, new int[]{R.id.phone_tv1,R.id.phone_tv2});
		mListView.setAdapter(simpleAdapter);
	}
	
	private void setOnCilk() {
		imageButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, so any click here closes
		// the screen.
		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		actFinish();
	}
	private ArrayList<HashMap<String, Object>> getData(){
		arrayList = new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < name.length; i++) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("Name", name [i]);
			map.put("Phone",phone[i]);
			arrayList.add(map);
		}
		return arrayList;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Reads the number from the tapped row's own text view rather than from the array.
		TextView address = (TextView)view.findViewById(R.id.phone_tv1);
		TextView number = (TextView)view.findViewById(R.id.phone_tv2);
		String addressStr = address.getText().toString();
		String numberStr =number.getText().toString();
		
		// Only a number that passes the global-number check is used. ACTION_DIAL opens the dialer
		// with the number filled in and leaves placing the call to the user.
		if(PhoneNumberUtils.isGlobalPhoneNumber(numberStr)){
			Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+numberStr));
			startActivity(intent);
		}
	}
}
