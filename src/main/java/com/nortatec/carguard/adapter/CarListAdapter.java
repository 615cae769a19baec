/*
 * Adapts a list of car brands to rows that show the brand name. A letter header is shown only on
 * the first brand of each letter group. Each row compares its own letter with the previous item's,
 * so the list must be sorted by letter to get one header per group.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.modle.CarBrand;

import java.util.List;

public class CarListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<CarBrand> list;
	
	public CarListAdapter(Context context,List<CarBrand> list){
		inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.car_list_item, null);
			holder = new ViewHolder();
			holder.car_brand_letter = (TextView) convertView.findViewById(R.id.vip_friend_letter);
			holder.car_brand_name = (TextView) convertView.findViewById(R.id.vip_friend_item_name);
			
			convertView.setTag(holder);
		}else{
			// A recycled row reuses the holder stored in its tag and skips the view lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.car_brand_name.setText(list.get(position).getName());
		String currentLetter = list.get(position).getLetter();
		String lastLetter;
		// Row 0 has no predecessor and compares against "", so it shows a header; with letters A,
		// A, B, headers appear on rows 0 and 2.
		if (position - 1 >= 0) {
			lastLetter = list.get(position - 1).getLetter();
		} else {
			lastLetter = "";
		}
		if (!lastLetter.equals(currentLetter)) {
			holder.car_brand_letter.setText(currentLetter);
			holder.car_brand_letter.setVisibility(View.VISIBLE);
		} else {
			// Hiding must be explicit because a recycled row may still show the header it had
			// before.
			holder.car_brand_letter.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class ViewHolder{
		TextView car_brand_letter;
		TextView car_brand_name;
	}
}
