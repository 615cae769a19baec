/*
 * Shows one local HTML page of traffic information in a WebView, picked by the "position" extra.
 * The back button finishes the screen.
 */
package com.nortatec.carguard.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.nortatec.cargard.R;

@SuppressLint("JavascriptInterface") public class TrafficDefaultActivity extends HWActivity {
	private Button imageButton;
	private TextView mTextView;
	/**
	 * Page names in list order; position 0 loads traffictwe.html.
	 */
	private static final String[] name = { "traffictwe", "trafficsix", "trafficthree", "traffictwo", "trafficone" };
	private WebView webView;
	private String value;
	private int position; // 点到那条数据
	private Handler mhandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_layout_ui);
		// The starting intent must carry extras, and position must lie between 0 and 4 to index
		// name.
		position = getIntent().getExtras().getInt("position");
		init();
		setOnCilk();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mTextView = (TextView) findViewById(R.id.tv_center);
		mTextView.setText(getResources().getString(R.string.traffic_read));
		imageButton = (Button) findViewById(R.id.universal_btn_back);
		webView = (WebView) findViewById(R.id.con_wb);
		// The clear background lets the drawable set next show behind the page.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		webView.setBackgroundResource(R.drawable.pic_wrong_tables);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl("file:///android_asset/" + name[position] + ".html"); // 读取本地文件
	}

	private void setOnCilk() {
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actFinish();
			}
		});
	}
}
