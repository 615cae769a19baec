/*
 * Lets the user pick a vehicle series from a resource list and hands the choice back to the caller
 * through the activity result.
 */
package com.nortatec.carguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.adapter.CarListAdapter;
import com.nortatec.carguard.modle.CarBrand;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车系：列出 R.array.car_series（按首字分组），点选的车系以 "seriesName" 返回。
 */
public class CarBandActivity extends HWActivity implements AdapterView.OnItemClickListener {
	/**
	 * The adapter and the click handler share this list, so row positions index into it directly.
	 */
	private List<CarBrand> brands = new ArrayList<CarBrand>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_band);
		for (String series : getResources().getStringArray(R.array.car_series)) {
			CarBrand brand = new CarBrand();
			brand.setName(series);
			// The group letter is the series' first character, so an empty string in the array
			// would throw here.
			brand.setLetter(series.substring(0, 1));
			brands.add(brand);
		}
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(new CarListAdapter(this, brands));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("seriesName", brands.get(position).getName());
		setResult(RESULT_OK, data);
		// Finishing right away returns the picked name to the activity that started this one for a
		// result.
		finish();
	}
}
