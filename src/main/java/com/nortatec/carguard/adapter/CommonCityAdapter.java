/*
 * Backs a list whose row 0 is a fixed, tinted entry for locating the current city, followed by one
 * row per ModelCity. Every position past 0 maps to list index position − 1.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.modle.ModelCity;

import java.util.List;

/**
 * 省份列表：第一项为定位当前城市，其后为省份
 */
public class CommonCityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ModelCity> mList;

	public CommonCityAdapter(Context context, List<ModelCity> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// One extra row, so an empty list still shows the locate row.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no model, so callers must handle null here.
		return position == 0 ? null : mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_city_list_items, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.textview);
		// Set on every bind, not just on inflation, because rows are recycled: a reused first row
		// would otherwise keep its tint on a province row.
		convertView.findViewById(R.id.colorlayout).setBackgroundColor(position == 0 ? 0xFFDDE8F5 : 0);
		text.setText(position == 0 ? "定位当前城市" : mList.get(position - 1).getName());
		return convertView;
	}
}
