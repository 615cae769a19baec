/*
 * Lists the cars saved for the current user and lets the user add one or look up one car's traffic
 * violations. onCreate builds the views and then wires the listeners, since the listeners need
 * those views. onResume reloads the cars each time the screen returns, so a car added on the add
 * screen shows up on return. mCars is the list handed to the adapter and read by the item click
 * handler.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.adapter.TrafficCarAdapter;
import com.nortatec.carguard.application.AppCache;
import com.nortatec.carguard.modle.TrafficCarList;
import com.nortatec.carguard.modle.TrafficQueryCar;
import com.nortatec.carguard.tool.MobclickAgentTool;
import com.nortatec.carguard.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class TrafficCarsActivity extends HWActivity{
	
	private Button mBack,mAdd;
	private TextView mTitleTv;  //标题
	private ListView mCarList; //车辆列表
	/**
	 * Cleared and refilled in place and never reassigned, so it stays the list object given to
	 * mAdapter.
	 */
	private List<TrafficQueryCar> mCars = new ArrayList<TrafficQueryCar>();
	private TrafficCarAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_car_list);
		initUI();
		initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Looks the cars up in AppCache under the saved "userid", or under an empty id when none
		// is stored.
		TrafficCarList cars = AppCache.getInstance().getTrafficCarList(SharedPreferencesHelper.getString("userid", "")); 
		if (cars != null) {
			mCars.clear();
			mCars.addAll(cars.getCarList()); //初始化车辆列表
		}else{
			// With no cached list the screen shows an empty list instead of the previous cars.
			mCars.clear();
		}
		// mAdapter exists here because onResume runs after onCreate's initUI.
		mAdapter.notifyDataSetChanged();
	}
	
	private void initEvent(){
		//返回
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actFinish();
			}
		});
		
		//添加车辆
		mAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 /*自定义事件：添加车辆*/
				 MobclickAgentTool.setonEvent(TrafficCarsActivity.this, "0801_addCar");
				Intent intent = new Intent(TrafficCarsActivity.this, TrafficViolationsActivity.class);
				startActivity(intent);
			}
		});
		
		//列表Item监听
		mCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgentTool.setonEvent(TrafficCarsActivity.this, "0802_queryViolation");
				Intent intent = new Intent(TrafficCarsActivity.this, TrafficViolationsList.class);
				// The car comes from mCars at the tapped index, and its index travels with it as
				// "position".
				intent.putExtra("car", mCars.get(position));
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
	
	private void initUI(){
		mBack = (Button)findViewById(R.id.universal_btn_back);
		mAdd = (Button)findViewById(R.id.btn_save);
		// The shared save button is shown and relabelled as the add-car button.
		mAdd.setVisibility(View.VISIBLE);
		mAdd.setText(R.string.traffic_add_car);
		mTitleTv = (TextView)findViewById(R.id.tv_center);
		mTitleTv.setText(R.string.traffic_car);
		mCarList = (ListView)findViewById(R.id.car_list);
		mAdapter = new TrafficCarAdapter(TrafficCarsActivity.this, mCars);
		mCarList.setAdapter(mAdapter);
	}
	
}
