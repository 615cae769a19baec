/*
 * Plays a step-by-step check animation on one main-thread handler. Every STEP_MILLIS it ticks one
 * of six cells and moves the status text to the next item. After the last cell it keeps polling
 * BluetoothService until the trouble-code reply is no longer pending, then returns RESULT_OK.
 */
package com.nortatec.carguard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.tool.BluetoothService;

/**
 * 体检动画：逐项显示检测的系统，全部检测完并且设备已答复故障码($OBD-DTC)后结束。
 */
public class CheckAnimationActivity extends Activity {
	private static final int STEP_MILLIS = 500;
	/**
	 * Six fixed cells; auto_check_items must hold at least six names, or the loop in onCreate
	 * throws.
	 */
	private static final int[] ITEM_IDS = { R.id.check_anim_top_left, R.id.check_anim_top_right,
			R.id.check_anim_center_left, R.id.check_anim_center_right, R.id.check_anim_bottom_left,
			R.id.check_anim_bottom_right };

	private final Handler mHandler = new Handler();
	private String[] mItemNames;
	private TextView mStatus;
	/**
	 * Counts the cells already ticked and is touched only on the main thread by mScan.
	 */
	private int mStep = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_animation);
		mItemNames = getResources().getStringArray(R.array.auto_check_items);
		for (int i = 0; i < ITEM_IDS.length; i++) {
			((TextView) findViewById(ITEM_IDS[i])).setText(mItemNames[i]);
		}
		mStatus = (TextView) findViewById(R.id.check_anim_status);
		mStatus.setText(getString(R.string.check_anim_checking) + mItemNames[0]);
		mHandler.postDelayed(mScan, STEP_MILLIS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further posts so the runnable never touches views of a destroyed activity.
		mHandler.removeCallbacks(mScan);
	}

	private final Runnable mScan = new Runnable() {
		public void run() {
			if (mStep < ITEM_IDS.length) {
				TextView item = (TextView) findViewById(ITEM_IDS[mStep]);
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_anima_right, 0);
				mStep++;
				mStatus.setText(mStep < ITEM_IDS.length ? getString(R.string.check_anim_checking) + mItemNames[mStep]
						: getString(R.string.check_anim_checked));
				// Timeline: cells are ticked at 0.5 s through 3.0 s, and the first chance to
				// finish is at 3.5 s.
				mHandler.postDelayed(this, STEP_MILLIS);
			} else if (BluetoothService.isDtcPending()) {
				// While the reply is still pending, keeps re-checking every 500 ms with no upper
				// limit.
				mHandler.postDelayed(this, STEP_MILLIS);
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
