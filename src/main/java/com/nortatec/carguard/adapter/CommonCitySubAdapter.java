/*
 * Shows one ModelCity name per row, with positions mapping straight onto the list and row ids
 * equal to positions.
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
 * 所选省份的城市列表
 */
public class CommonCitySubAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ModelCity> mList;

	/**
	 * Keeps the caller's list itself, so later changes to it show once the adapter is told to
	 * redraw.
	 */
	public CommonCitySubAdapter(Context context, List<ModelCity> list) {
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
			convertView = mInflater.inflate(R.layout.common_subcity_layout_ui, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textview1)).setText(mList.get(position).getName());
		// The text is set on every call because a recycled row still holds the name of the city it
		// showed before.
		return convertView;
	}
}
