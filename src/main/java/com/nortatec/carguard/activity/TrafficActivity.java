/*
 * Shows the entries of the traffic_array string array as a simple list under a fixed title.
 * Tapping an entry opens TrafficDefaultActivity with the tapped index in the "position" extra, and
 * the back button finishes the screen.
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

public class TrafficActivity extends HWActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	ArrayList<HashMap<String, Object>> arrayList;
	private ListView listView;
	private Button backButton;
	private TextView mTextView;
	private String[] name;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_layout_ui);
		 // Must be loaded before init, because getData reads name to build the list rows.
		 name=getResources().getStringArray(R.array.traffic_array);
		init();
		setOnClik();
	}
	private void init(){
		mTextView=(TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.read_traffic));
		backButton=(Button) findViewById(R.id.universal_btn_back);
		listView=(ListView) findViewById(R.id.commm_list_item_id);
		// Each row map binds its "Name" value to the common_text view of the row layout.
		SimpleAdapter simpleAdapter=new SimpleAdapter(this,
				getData(), 
				R.layout.common_list_item_ui, 
				new String[]{"Name"},
				new int[]{R.id.common_text});
		listView.setAdapter(simpleAdapter);
	}
	private ArrayList<HashMap<String, Object>> getData(){
		// Rebuilt on every call, one map per array entry in array order.
		arrayList=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < name.length; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("Name", name[i]);
			arrayList.add(map);
		}
		return arrayList;
	}
	
	private void setOnClik(){
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void actFinish() {
		super.actFinish();
	}
	
	/**
	 * Only the back button is registered with this listener, so every click ends with actFinish.
	 */
	@Override
	public void onClick(View v) {
		intent=new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		actFinish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent=new Intent();
		Bundle bundle=new Bundle();
		// The index in the list matches the index TrafficDefaultActivity uses to pick its page, so
		// both must keep the same order and length.
		bundle.putInt("position",position);
		intent.putExtras(bundle);
		intent.setClass(getApplicationContext(), TrafficDefaultActivity.class);
		startActivity(intent);
		
	}
}
