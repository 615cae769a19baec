/*
 * Draws a circular menu of seven equal sectors, starting at the top and running clockwise. Each
 * sector that has a matching SoftKey shows that key's icon, and touches are mapped back to those
 * keys. The constructor builds five keys, and each key's code fixes its sector. onDraw walks the
 * sectors, pairs each one with a key through getSoftKey, and paints the normal or highlighted
 * bitmap rotated by the sector's middle angle. onKeyPress turns a touch point into an angle,
 * removes mRotateDegree, finds the key whose range holds that angle, flags it pressed and redraws;
 * onKeyRelease clears the flag.
 */
package com.nortatec.carguard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nortatec.cargard.R;

import java.util.ArrayList;

public class RotateCircleView extends View {

	private static final float START_ANGLE = -90;
	/**
	 * Number of sectors onDraw divides the circle into. SoftKey computes its angles for seven, so
	 * with another value getSoftKey only finds keys whose bounds land within 5 degrees of the new
	 * sector bounds.
	 */
	private int mPartnerNumber = 7;
	private final int LINE_COLOR = 0xFF3B4F5F;
	private final Paint mPaint;
	private Drawable mBackgroundDrawable;

	/**
	 * Offset in degrees subtracted from a touch angle in onKeyPress before the key lookup; onDraw
	 * does not read it.
	 */
	private float mRotateDegree = 0.0f;
	/**
	 * Keys in insertion order; onKeyPress stores a key's position here as its key index, so the
	 * hour key is 0 and the travel notes key is 4.
	 */
	private ArrayList<SoftKey> mSoftKeys = new ArrayList<SoftKey>();
	private Context mContext;

	SoftKey.OnPressListener listener = new SoftKey.OnPressListener() {

		public void onPress() {
		}
    };

	public RotateCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		mBackgroundDrawable = context.getResources().getDrawable(
				R.drawable.circle_bg);

		// add default softkey list
		Resources rs = context.getResources();
		Drawable keyBmpNormalBg, keyBmpHlBg;

		keyBmpNormalBg = rs.getDrawable(R.drawable.icon_hour_normal);
		keyBmpHlBg = rs.getDrawable(R.drawable.icon_hour);
		// The key code picks the sector: code 4 spans -90 + 3 × 360/7 ≈ 64.3 to 115.7 degrees, the
		// sector straight below the centre, because canvas angles grow clockwise from the right.
		SoftKey hourSoftKey = new SoftKey(4, keyBmpNormalBg,
				keyBmpHlBg);

		keyBmpNormalBg = rs.getDrawable(R.drawable.icon_car_normal);
		keyBmpHlBg = rs.getDrawable(R.drawable.icon_car);
		SoftKey checkSoftKey = new SoftKey(6,
				keyBmpNormalBg, keyBmpHlBg);

		keyBmpNormalBg = rs.getDrawable(R.drawable.icon_instrument_normal);
		keyBmpHlBg = rs.getDrawable(R.drawable.icon_instrument);
		SoftKey meterSoftKey = new SoftKey(5,
				keyBmpNormalBg, keyBmpHlBg);

		keyBmpNormalBg = rs.getDrawable(R.drawable.icon_note_normal);
		keyBmpHlBg = rs.getDrawable(R.drawable.icon_note);
		SoftKey consumeSoftKey = new SoftKey(3,
				keyBmpNormalBg, keyBmpHlBg);

		keyBmpNormalBg = rs.getDrawable(R.drawable.icon_report_normal);
		keyBmpHlBg = rs.getDrawable(R.drawable.icon_report);
		SoftKey travelNotesSoftKey = new SoftKey(2,
				keyBmpNormalBg, keyBmpHlBg);

		hourSoftKey.setPressListener(listener);
		checkSoftKey.setPressListener(listener);
		meterSoftKey.setPressListener(listener);
		consumeSoftKey.setPressListener(listener);
		travelNotesSoftKey.setPressListener(listener);

		mSoftKeys.add(hourSoftKey);
		mSoftKeys.add(checkSoftKey);
		mSoftKeys.add(meterSoftKey);
		mSoftKeys.add(consumeSoftKey);
		mSoftKeys.add(travelNotesSoftKey);
	}

	public RotateCircleView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Returns the first key whose begin and end angles each lie within 5 degrees of the given
	 * ones, or null; the tolerance absorbs float drift between the summed sector bounds in onDraw
	 * and SoftKey's own formula.
	 */
	private SoftKey getSoftKey(float beginAngle, float endAngle) {
		int number = mSoftKeys.size();
		float diff = 5.0f;
		for (int i = 0; i < number; i++) {
			SoftKey sk = mSoftKeys.get(i);
			float bAngle = sk.getBeginAngle();
			float eAngle = sk.getEndAngle();

			float begin = Math.abs(bAngle - beginAngle);
			float end = Math.abs(eAngle - endAngle);

			if (begin < diff && end < diff) {
				return sk;
			}
		}

		return null;
	}

	public SoftKey onKeyPress(int x, int y) {
		// get the radiu of the circle
		float radiu = getWidth() / 2;
		float distance = (float) Math.sqrt((x - radiu) * (x - radiu) + (y - radiu)
				* (y - radiu));
		// Touches on or outside the circle hit nothing. A touch exactly at the centre gives 0/0, a
		// NaN angle, which fails every range test below.
		if (distance >= radiu) {
			return null;
		}

		// acos gives 0 to 180 from the x offset alone, and a touch above the centre flips the
		// sign; so straight above yields -90 and straight left yields 180, matching canvas angles.
		float degree = (float) (Math.acos((x - radiu) / distance) * 180 / Math.PI);
		if (y < radiu) {
			degree = -degree;
		}

		Log.d("xxx", "original degree:" + degree + ";mRotateDegree:"
				+ mRotateDegree);
		int count = mSoftKeys.size();
		// Removes the view's rotation, then folds into the keys' range; e.g. a raw -90 with
		// mRotateDegree 10 becomes -100, which keepAngle turns into 260.
		degree = keepAngle(degree + -mRotateDegree);

		for (int i = 0; i < count; i++) {
			SoftKey sk = mSoftKeys.get(i);
			float endAngle = sk.getEndAngle();

			// A range that crosses the fold, such as begin 240 and end -70, is unwrapped to end
			// 290 so the single comparison below works; both bounds are excluded.
			if (sk.getBeginAngle() > sk.getEndAngle())
				endAngle = sk.getEndAngle() + 360;

			Log.d("xxx", "degree:" + degree + "BeginAngle:"
					+ sk.getBeginAngle() + "--endAngle:" + endAngle);
			if (degree > sk.getBeginAngle() && degree < endAngle) {
				sk.setPressed(true);
				sk.setKeyIndex(i);
				invalidate();
				return sk;
			}
		}
		return null;
	}

	public void onKeyRelease(SoftKey key) {
		key.setPressed(false);
		invalidate();
	}

	/**
	 * Unlike onKeyPress, returns the unsigned angle 0 to 180 with no y sign and no rotation, and 0
	 * for points on or outside the circle.
	 */
	public float convertDegree(int x, int y) {
		float radiu = getWidth() / 2;
		float distance = (float) Math.sqrt((x - radiu) * (x - radiu) + (y - radiu)
				* (y - radiu));
		if (distance >= radiu) {
			return 0;
		}

		float degree = (float) (Math.acos((x - radiu) / distance) * 180 / Math.PI);

		return degree;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final float circleRing = mContext.getResources().getDimension(
				R.dimen.circle_ring_width);
		// Icons sit inside the ring: their path radius is the ring's inner edge minus 18, and each
		// icon centre is placed at 70% of that.
		float patnerRadiu = getWidth() / 2 - circleRing;
		float centerPos = (float) (getWidth() / 2);
		mPaint.setStrokeWidth(2);

		// 可绘制的区域的坐标
		RectF rect = new RectF(
				centerPos - (circleRing / 2 + patnerRadiu + 6), centerPos
						- (circleRing / 2 + patnerRadiu + 6), (circleRing / 2
						+ patnerRadiu + 6) + centerPos, (circleRing / 2
						+ patnerRadiu + 6)
						+ centerPos);
		final int number = mPartnerNumber;
		float avg = (float) 360 / number;
		float startPos = START_ANGLE;
		// The background fills a width-by-width square and is drawn first so the icons land on top
		// of it.
		mBackgroundDrawable.setBounds(0, 0, getWidth(), getWidth());
		mBackgroundDrawable.draw(canvas);

		float textRadiu = patnerRadiu - 18;
		RectF rectfText = new RectF(centerPos - textRadiu, centerPos
				- textRadiu, centerPos + textRadiu, centerPos + textRadiu);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setTextSize(getResources().getDimension(
				R.dimen.circle_text_size));
		textPaint.setStrokeWidth(1.5f);
		mPaint.setColor(LINE_COLOR);

		for (int i = 0; i < number; i++) {
			Path p = new Path();
			p.addArc(rectfText, startPos, avg);

			// Sector bounds are folded the same way as key angles; e.g. the last sector ends at
			// 270, which keepAngle maps to -90.
			SoftKey sk = getSoftKey(keepAngle(startPos),
					keepAngle(startPos + avg));
			if (sk != null) {
				textPaint.setColor(getResources().getColor(R.color.white));
				textPaint.setStyle(Paint.Style.FILL);
				// Middle of the sector in radians; for the third sector (startPos ≈ 12.9) that is
				// about 38.6 degrees.
				float angle = (float) (((avg / 2 + startPos) * Math.PI) / 180);
				float pos;
				Bitmap tempBitmap;
				if (sk.isPressed()) {
					tempBitmap = ((BitmapDrawable) sk.getKeyHlBg()).getBitmap();
				} else {
					tempBitmap = ((BitmapDrawable) sk.getKeyBg()).getBitmap();
				}
				// Turns the icon by the sector's middle angle plus 270, e.g. 38.6 + 270 = 308.6
				// degrees, so each icon's orientation follows its sector.
				tempBitmap = RotateBitmap(tempBitmap, avg / 2 + startPos
						+ (float) 270.0, centerPos, centerPos);

				pos = centerPos + (float) (0.7f * textRadiu * Math.cos(angle));
				float yPos = centerPos + (float) (0.7f * textRadiu
						* Math.sin(angle));

				canvas.drawBitmap(tempBitmap,
						pos - tempBitmap.getWidth() / 2, yPos
								- tempBitmap.getHeight() / 2, null);
			}
			startPos += avg;
		}

		super.onDraw(canvas);
	}

	/**
	 * Returns a rotated copy of the bitmap, or null when the input is null, the matrix rejects the
	 * rotation, or creation throws; the exception is only printed.
	 */
	public Bitmap RotateBitmap(Bitmap bitMap, float rotateDegree, float px,
			float py) {
		if (bitMap == null) {
			return null;
		}
		int w = bitMap.getWidth();
		int h = bitMap.getHeight();
		Bitmap retBitmap = null;
		Matrix matrix = new Matrix();
		boolean ret = matrix.postRotate(rotateDegree, px, py);
		if (ret) {
			try {
				retBitmap = Bitmap.createBitmap(bitMap, 0, 0, w, h, matrix,
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retBitmap;
	}

	public int getPartnerNumber() {
		return mPartnerNumber;
	}

	public void setPartnerNumber(int mPartnerNumber) {
		this.mPartnerNumber = mPartnerNumber;
	}

	public float getRotateDegree() {
		return mRotateDegree;
	}

	public void setRotateDegree(float degree) {
		this.mRotateDegree = degree;
	}

	/**
	 * Matches SoftKey.keepAngle, so touch and sector angles are compared with key angles in one
	 * range: values below -85 gain 360 unless within 5 of -90, and values above 265 lose 360.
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
}
