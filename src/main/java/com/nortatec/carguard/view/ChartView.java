/*
 * Draws a line chart from string arrays of x labels, y labels and data values. SetInfo stores the
 * arrays, onMeasure derives the axis origin, lengths, tick spacing and text size from the measured
 * width, and onDraw draws the axes, gridlines, labels, line segments and points. YCoord maps a
 * value to a screen y, scaled against YLabel[1] and YLabel[6], and getMax picks the one point
 * drawn with a boxed value. Any parse or index failure for one gridline or column is swallowed, so
 * the rest of the chart still draws.
 */
package com.nortatec.carguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.View;

import com.nortatec.cargard.R;

import java.math.BigDecimal;

/**
 * 自定义绘制图表
 */
public class ChartView extends View{

	public String[] XLabel;
	public String[] YLabel;
	public String[] Data;

	/**
	 * Defaults hold only until onMeasure replaces every one; YPoint is the x-axis baseline, XPoint
	 * the y-axis position, XScale and YScale the tick spacing.
	 */
	public int XPoint = 40, YPoint = 300, XScale = 55, YScale = 40;
	public int XLength = 380, YLength = 280;

	public int textSize = 12;

	public ChartView(Context context) {
		super(context);
	}

	/**
	 * Keeps the caller's arrays as they are; nothing here asks for a redraw, so new data appears
	 * on the next draw.
	 */
	public void SetInfo(String[] XLabels, String[] YLabels, String[] AllData) {
		XLabel = XLabels;
		YLabel = YLabels;
		Data = AllData;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example for width 720: XLength 600, XScale 85+3=88, YLength 520, YPoint 540, YScale
		// 74+3=77, textSize 20, XPoint 60+40=100.
		int width = measureWidth(widthMeasureSpec);
		XLength = width - width / 6;
		XScale = (XLength / 7) + 3;
		YLength = XLength - 100 + 20;
		YPoint = YLength + 20;
		YScale = (YLength / 7) + 3;
		textSize = width / 36;
		XPoint = width / 12 + textSize * 2;
	}

	private int measureWidth(int measureSpec) {
		// Used only for UNSPECIFIED mode, since AT_MOST and EXACTLY both return the spec size.
		int predefinedWidth = 500;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int result = predefinedWidth;

		if (specMode == View.MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// -1 matches no column index, so with no data no point is highlighted.
		int Max = -1;
		super.onDraw(canvas);
		if (Data != null){
			Max = getMax(Data);
		}

		Paint line_paint = new Paint();
		line_paint.setStyle(Style.STROKE);
		line_paint.setAntiAlias(true);
		line_paint.setColor(getResources().getColor(R.color.linelight));

		Paint text_paint = new Paint();
		text_paint.setStyle(Style.STROKE);
		text_paint.setAntiAlias(true);
		text_paint.setColor(getResources().getColor(R.color.chart_text));
		text_paint.setTextSize(textSize);

		Paint chart_paint = new Paint();
		chart_paint.setStyle(Style.STROKE);
		chart_paint.setAntiAlias(true);
		chart_paint.setColor(getResources().getColor(R.color.chart_text));

		Paint point_paint = new Paint();
		point_paint.setStyle(Style.FILL);
		point_paint.setAntiAlias(true);
		point_paint.setColor(getResources().getColor(R.color.point));

		Paint blue_point_paint = new Paint();
		blue_point_paint.setStyle(Style.FILL);
		blue_point_paint.setAntiAlias(true);
		blue_point_paint.setColor(getResources().getColor(R.color.blue_point));

		Paint white = new Paint();
		white.setStyle(Style.FILL);
		white.setAntiAlias(true);
		white.setColor(getResources().getColor(R.color.white));
		white.setTextAlign(Paint.Align.CENTER);
		white.setTextSize(textSize * 2);

		canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, line_paint);

		canvas.drawText(getResources().getString(R.string.chart_consum), XPoint - textSize * 4 - 6, YPoint - YLength, text_paint);
		canvas.drawText(getResources().getString(R.string.L), XPoint - textSize * 4 - 10, YPoint - YLength + 16, text_paint);
		int i = 0;
		// Rows go up from the baseline while i*YScale stays under YLength: with YScale 77 and
		// YLength 520, i runs 0..6, giving at most seven gridlines and labels YLabel[0..6].
		while (i * YScale < YLength) {
			if (i < 7)
				canvas.drawLine(XPoint, YPoint - YScale * i, XPoint + XLength,
						YPoint - YScale * i, line_paint);
			if (YLabel != null)
				try {
					canvas.drawText(YLabel[i], XPoint - textSize * 3 - 2, YPoint - YScale * i + 5, text_paint);
				} catch (Exception localException) {
				}
			i++;
		}
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint,
				line_paint);
		canvas.drawText(getResources().getString(R.string.chart_date), XPoint - 10, YPoint + 20, text_paint);
		i = 0;
		// Column i sits at XPoint+(i+1)*XScale and reads XLabel[i] and Data[i]: with XScale 88 and
		// XLength 600, i runs 0..5, so six columns.
		while ((i + 1) * XScale < XLength) {
			canvas.drawLine(XPoint + (i + 1) * XScale, YPoint, XPoint
					+ (i + 1) * XScale, YPoint - 5, line_paint);
			try {
				if (XLabel != null) {
					canvas.drawText(XLabel[i], XPoint + (i + 1) * XScale- 10, YPoint + 20, text_paint);
					// -999 is YCoord's mark for a value that did not parse; a segment is drawn
					// only when both ends parsed.
					if ((i > 0) && YCoord(Data[i - 1]) != -999.0F
							&& YCoord(Data[i]) != -999.0F) {
						canvas.drawLine(XPoint + XScale * i,
								YCoord(Data[i - 1]), XPoint + (i + 1) * XScale,
								YCoord(Data[i]), chart_paint);
					}
					if(i == Max){
						canvas.drawCircle(XPoint + (i + 1) * XScale,
								YCoord(Data[i]), 2.0f, blue_point_paint);
						// The box is textSize*6 wide and textSize*3 tall, centred on the point and
						// ending 10 px above it; the value text is centred in it.
						RectF rectf = new RectF(XPoint + (i + 1) * XScale - textSize * 3, YCoord(Data[i]) - 10.0f - textSize * 3, 
								XPoint + (i + 1) * XScale + textSize * 3, YCoord(Data[i]) - 10.0f);
						canvas.drawRoundRect(rectf, 4.0f, 4.0f, blue_point_paint);
						// The value is rounded half-up to one decimal, so "7.26" shows as 7.3.
						String str = String.valueOf(new BigDecimal(Float
								.parseFloat(Data[i])).setScale(1, BigDecimal.ROUND_HALF_UP));
						canvas.drawText(str, XPoint + (i + 1) * XScale, YCoord(Data[i]) - 10.0f - textSize,
								white);
					}else{
						canvas.drawCircle(XPoint + (i + 1) * XScale,
								YCoord(Data[i]), 2.0f, point_paint);
					}
				}
			} catch (Exception localException) {
			}
			i++;
		}
	}
	
	private float YCoord(String y0) {
		// Maps YLabel[1] to one YScale above the baseline and YLabel[6] to six: with YLabel[1]=10,
		// YLabel[6]=60, YScale 77, YPoint 540, value 35 gives 540-192.5-77=270.5, halfway between
		// those gridlines. If the value does not parse, -999 stays; if a label does not parse, the
		// parsed value itself is returned.
		float y = -999.0F;
		try {
			y = Float.parseFloat(y0);
			y = YPoint
					- Math.abs((y - Float.parseFloat(YLabel[1]))
							* YScale
							* 5.0F
							/ (Float.parseFloat(YLabel[6]) - Float
									.parseFloat(YLabel[1]))) - YScale;
		} catch (Exception e) {
		}
		return y;
	}

	/**
	 * Returns the index of the first largest value; ties keep the earlier index. Values that are
	 * not numbers are skipped, and with none that is a number the result is -1 (no point
	 * highlighted).
	 */
	private int getMax(String[] mData) {
		int size = mData.length;
		int max = -1;
		float temp = 0;
		for (int i = 0; i < size; i++) {
			try {
				// max == -1 makes the first number the seed whatever temp holds, so all-negative
				// data still gets a maximum.
				if (max == -1 || Float.parseFloat(mData[i]) > temp) {
					temp = Float.parseFloat(mData[i]);
					max = i;
				}
			} catch (NumberFormatException e) {
			}
		}
		return max;
	}

}
