/*
 * Shows a list of strings, one TextView per row, and caches that view in a ViewHolder kept as the
 * row's tag.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One text per row (common_list_item_ui), from the list given to setItem.
 */
public class CustomListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so the list shows no rows until setItem is called.
	 */
	private List<String> items = new ArrayList<String>();
	private LayoutInflater mInflater;

	private Context mContext = null;

	public CustomListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Stores the given list itself and triggers no redraw; the caller must notify the list view
	 * afterwards.
	 */
	public void setItem(List<String> items) {
		this.items = items;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return items.size();
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row looks up its TextView; a recycled row gets it back from its
		// tag and skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.common_list_item_ui,
					null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.common_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}
}
