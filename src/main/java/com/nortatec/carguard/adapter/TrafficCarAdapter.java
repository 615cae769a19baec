/*
 * Shows each saved TrafficQueryCar as two texts, its plate number and its province with city.
 * Positions map straight onto the list.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.modle.TrafficQueryCar;

import java.util.List;

/**
 * 已保存车辆列表：车牌号与所在城市
 */
public class TrafficCarAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TrafficQueryCar> mList;

	public TrafficCarAdapter(Context context, List<TrafficQueryCar> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.traffic_car_item, parent, false);
		}
		// Both texts are set on every bind because rows are recycled. Province and city are joined
		// by one space, so "A" and "B" show as "A B", and a null part shows as "null".
		TrafficQueryCar car = mList.get(position);
		((TextView) convertView.findViewById(R.id.traffic_list_item_plate)).setText(car.getPlateNum());
		((TextView) convertView.findViewById(R.id.traffic_list_item_city)).setText(car.getProvince() + " " + car.getCity());
		return convertView;
	}
}
