/*
 * Shows a list of emergency refuge addresses, one row per entry of the emergencyrefuge_array
 * string resource, with each row stored under the "Address" key. Tapping a row opens
 * EmergencyDefaultActivity and passes the row index as the "position" extra. The back button only
 * calls actFinish(). onCreate must load the address array before init() runs, because init()
 * builds the adapter from that array.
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

import java.util.ArrayList;
import java.util.HashMap;

public class EmergencyRefugeActivity extends HWActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private TextView mTextView;
	private Button backButton;
	private String[] address;
	private Intent intent;
	private ArrayList<HashMap<String, Object>> mlist;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_layout_ui);
		// This has to be set before init(), since getEmergencyData() reads it; an empty array
		// gives an empty list.
		address=getResources().getStringArray(R.array.emergencyrefuge_array);
		init();
		setOnCilk();
	}
	
	private void init(){
		mTextView=(TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.traffic_hedging));
		backButton=(Button) findViewById(R.id.universal_btn_back);
		listView=(ListView) findViewById(R.id.commm_list_item_id);
		// The adapter copies the "Address" value of each row map into the common_text view of that
		// row's layout.
		SimpleAdapter simpleAdapter=new SimpleAdapter(this, getEmergencyData(), R.layout.common_list_item_ui,new String[]{"Address"}, new int[]{R.id.common_text});
		listView.setAdapter(simpleAdapter);
	}
	private void setOnCilk(){
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		intent=new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		actFinish();
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent=new Intent();
		Bundle bundle=new Bundle();
		// The index matches the position in the address array, so tapping the third row sends 2.
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		intent.setClass(getApplicationContext(), EmergencyDefaultActivity.class);
		startActivity(intent);
		
		
	}
	/**
	 * Wraps each address string in its own map under the "Address" key, in array order, and also
	 * keeps the result in mlist.
	 */
	private ArrayList<HashMap<String, Object>> getEmergencyData(){
		mlist=new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<address.length;i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("Address", address[i]);
			mlist.add(map);
		}
		return mlist;
	}
	
	
	
	
	

}
