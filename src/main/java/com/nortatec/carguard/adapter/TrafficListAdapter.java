/*
 * Renders traffic violation records as rows showing date, points, fine, area, description and a
 * handled status. Rows are recycled through a tagged ViewHolder. The status label is red for
 * unhandled records and light green for handled ones.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.modle.TrafficViolations;

import java.util.List;

public class TrafficListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TrafficViolations> mList;

	public TrafficListAdapter(Context context,List<TrafficViolations> list) {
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
			// Passing the parent with attach=false gives the row the parent's layout params
			// without adding it to the parent, which the adapter must not do itself.
			convertView = mInflater.inflate(R.layout.rules_break_list_item, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.rule_break_list_date);
			holder.handled = (TextView) convertView.findViewById(R.id.rule_break_list_handled);
			holder.money = (TextView) convertView.findViewById(R.id.rule_break_list_money);
			holder.score = (TextView) convertView.findViewById(R.id.rule_break_list_score);
			holder.area = (TextView) convertView.findViewById(R.id.rule_break_list_area);
			holder.content = (TextView) convertView.findViewById(R.id.rule_break_list_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TrafficViolations traffic = mList.get(position);
		String date = traffic.getDate();
		// Values of 16 or more characters are cut to their first 16, so a 19-character value loses
		// its last three; shorter values are shown whole.
		if(date.length()>=16){
			date = date.substring(0, 16);
		}
		holder.date.setText(date);
		holder.score.setText(traffic.getFen());
		holder.money.setText(traffic.getMoney());
		holder.area.setText(traffic.getArea());
		holder.content.setText(traffic.getAct());
		holder.money.setText(traffic.getMoney());
		String handled = traffic.getHandled();
		// Only the exact string "0" counts as unhandled; any other value, including null, is shown
		// as handled.
		if("0".equals(handled)){
			// Color and text are set in both branches so a recycled row never keeps the previous
			// record's status.
			holder.handled.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.handled.setText("未处理");
		}else{
			holder.handled.setTextColor(mContext.getResources().getColor(R.color.lightgreen));
			holder.handled.setText("已处理");
		}
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView handled;
		TextView money;
		TextView score;
		TextView area;
		TextView content;
	}

}
