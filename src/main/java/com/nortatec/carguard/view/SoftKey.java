/*
 * Holds one key of the circular menu: its code, its normal and highlighted drawables, a pressed
 * flag, a list index, a listener, and the sector it covers as begin and end angles. Angles are in
 * degrees, with -90 at the top, growing clockwise. The code fixes the sector at construction;
 * addAngle and the angle setters fold values through keepAngle.
 */
package com.nortatec.carguard.view;

import android.graphics.drawable.Drawable;

public class SoftKey {

	public static final float START_ANGLE = -90;
	protected int mKeyCode;
	protected int mKeyIndex;
	protected Drawable mKeyIcon;
	protected String mKeyLabel;
	private Drawable mKeyBg;
	private Drawable mKeyHlBg;
	private boolean mPressed = false;
	private OnPressListener mPressListener;
	private float mBeginAngle;
	private float mEndAngle;

	public SoftKey() {

	}

	public SoftKey(int keycode, Drawable bg, Drawable hlbg) {
		mKeyCode = keycode;
		// Gives sector k - 1 of seven: code 2 gives -90 + 360/7 ≈ -38.6, and adding one sector
		// width ends it at about 12.9.
		mBeginAngle = START_ANGLE + (mKeyCode - 1) * 360.0f / 7;
		mEndAngle = mBeginAngle + 51.42857f;

		mKeyBg = bg;
		mKeyHlBg = hlbg;
	}

	/**
	 * Copies the code, drawables and angles; pressed state, index, icon, label and listener keep
	 * their defaults.
	 */
	public SoftKey(SoftKey sk) {
		mKeyCode = sk.getKeyCode();
		mKeyBg = sk.getKeyBg();
		mKeyHlBg = sk.getKeyHlBg();

		mBeginAngle = sk.getBeginAngle();
		mEndAngle = sk.getEndAngle();
	}

	public Drawable getKeyIcon() {
		return mKeyIcon;
	}

	public Drawable getKeyBg() {
		return mKeyBg;
	}

	public Drawable getKeyHlBg() {
		return mKeyHlBg;
	}

	public void setKeyCode(int code) {
		mKeyCode = code;
	}

	public int getKeyCode() {
		return mKeyCode;
	}

	public int getKeyIndex() {
		return mKeyIndex;
	}

	public void setKeyIndex(int index) {
		mKeyIndex = index;
	}

	public boolean isPressed() {
		return mPressed;
	}

	public void setPressed(boolean mPressed) {
		this.mPressed = mPressed;
	}

	public float getBeginAngle() {
		return mBeginAngle;
	}

	public void setBeginAngle(float angle) {
		mBeginAngle = keepAngle(angle);
	}

	public float getEndAngle() {
		return mEndAngle;
	}

	public void setEndAngle(float endAngle) {
		this.mEndAngle = keepAngle(endAngle);
	}

	/**
	 * After the shift the two ends are folded separately, so a range can come out with begin above
	 * end; onKeyPress in RotateCircleView unwraps that case.
	 */
	public void addAngle(float angle) {
		mBeginAngle += angle;
		mEndAngle += angle;

		mBeginAngle = keepAngle(mBeginAngle);
		mEndAngle = keepAngle(mEndAngle);
	}

	/**
	 * For inputs within one turn, folds into -95..265: -100 becomes 260, -92 stays, 300 becomes
	 * -60.
	 */
	private float keepAngle(float angle) {
		if (angle < -85) {
			if (Math.abs(angle - START_ANGLE) > 5)
				angle = angle + 360;
		} else if (angle > 265) {
			angle = angle - 360;
		}

		return angle;
	}

	public OnPressListener getPressListener() {
		return mPressListener;
	}

	public void setPressListener(OnPressListener pressListener) {
		this.mPressListener = pressListener;
	}

	public static interface OnPressListener {
		public void onPress();
	}
}
