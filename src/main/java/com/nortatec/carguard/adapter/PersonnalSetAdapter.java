/*
 * Shows settings rows, each pairing a title from an array with a content string from a list.
 * setContent must be called before the list is drawn, because getCount reads items directly.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.cargard.R;

import java.util.List;

public class PersonnalSetAdapter extends BaseAdapter{
	private String[] title;
	private List<String> items;
	private LayoutInflater inflater;
	/**
	 * One holder is shared by all rows: every getView overwrites its fields and sets it as the tag
	 * of each row, so it keeps only the views of the most recently built row.
	 */
	private  ViewHolder holder = new ViewHolder();
 	
	public PersonnalSetAdapter(Context context) {
		 inflater = LayoutInflater.from(context);
	}
	
	public void setContent(String[] title,List<String> items)
	{
		this.title=title;
		this.items=items;
	}

	@Override
	public int getCount() {
		// The count comes from items alone, so title needs at least as many entries or getView
		// goes out of bounds.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused.
		View v = inflater.inflate(R.layout.personnalset_list_item, null);
		// Positions 1 to 4 get btn_table; position 0 and positions from 5 on get pic_title.
		if (position >= 1 && position <= 4) {
			v.setBackgroundResource(R.drawable.btn_table);
		}else {
			v.setBackgroundResource(R.drawable.pic_title);
		}
		holder.title = (TextView) v.findViewById(R.id.personnalset_item_title);
		holder.content = (TextView) v.findViewById(R.id.personnalset_item_content);
		holder.title.setText(title[position]);
		holder.content.setText(items.get(position));
		v.setTag(holder);
		return v;
		
	}
	class ViewHolder {
		TextView title;
		TextView content;
	}
}
