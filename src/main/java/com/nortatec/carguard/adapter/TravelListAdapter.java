/*
 * Renders trip records as rows showing the date with weekday, start and end times joined by an
 * arrow, fuel use, distance, and counts of speed-ups and slow-downs. Date and time formatting
 * comes from DateUtil. Rows are recycled through a tagged ViewHolder.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.database.TravelNote;
import com.nortatec.carguard.tool.DateUtil;

import java.util.ArrayList;

public class TravelListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<TravelNote> mList;

	public TravelListAdapter(Context context,ArrayList<TravelNote> list) {
		mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent with attach=false keeps the layout params from the row
			// XML without adding the row to the list view.
			convertView = mInflater.inflate(R.layout.travel_record_item, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tv_travel_date);
			holder.time = (TextView) convertView.findViewById(R.id.tv_travel_time);
			holder.mileage = (TextView) convertView.findViewById(R.id.tv_travel_mileage);
			holder.consumption = (TextView) convertView.findViewById(R.id.tv_travel_consumption);
			holder.accelarate = (TextView) convertView.findViewById(R.id.tv_travel_accelarate);
			holder.decelerate = (TextView) convertView.findViewById(R.id.tv_travel_decelerate);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its stored holder, and every field is set again below so no
			// data from the previous trip remains.
			holder = (ViewHolder) convertView.getTag();
		}

		TravelNote travelRecord = mList.get(position);
		holder.date.setText(DateUtil.getDateAndDayWeek(travelRecord.getStartDate()));
		// Builds a label of the form "<start>  --->  <end>", with both times formatted by
		// DateUtil.
		holder.time.setText(DateUtil.getFormatTime(travelRecord.getStartTime())+"  --->  "+DateUtil.getFormatTime((travelRecord.getEndTime())));
		holder.consumption.setText(travelRecord.getTravePetrol());
		holder.mileage.setText(travelRecord.getTraveDistance());
		// Appending "" makes a String, so the count is always shown as text; an int passed
		// directly would select the setText overload that treats it as a resource id.
		holder.accelarate.setText(travelRecord.getSpeedUpNum()+"");
		holder.decelerate.setText(travelRecord.getSpeedDownNum()+"");
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView consumption;
		TextView mileage;
		TextView accelarate;
		TextView decelerate;
	}

}
