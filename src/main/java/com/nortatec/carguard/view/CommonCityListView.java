/*
 * A plain ListView subclass that can be inflated from layout XML.
 */
package com.nortatec.carguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 城市选择列表（省份列表与城市列表）
 */
public class CommonCityListView extends ListView {

	public CommonCityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
