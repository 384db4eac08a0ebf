/*
 * A custom line chart. SetInfo stores the daily counts and sizes the view from the screen metrics.
 * onMeasure reports that size, and onDraw draws two axes and then one point, a label and a
 * connecting line per day, scaled to the largest count. SetInfo must be called before the view is
 * measured for the screen-based size to apply; otherwise the parent's width is used.
 */
package com.example.lbquitsmoke.activity.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

/**
 * 一周吸烟折线图：每天一个点（当天吸烟支数），点上标出支数。SetInfo 给出数据和屏幕，宽度取屏幕宽，
 * 高度取宽度的一半；没有数据时只画坐标轴。
 */
public class ChartView extends View {
	/**
	 * Raw text values; parsing happens on every draw.
	 */
	private String[]	counts;
	private int			width, height;
	private float		density	= 1;
	private final Paint	axisPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint	linePaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint	textPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		super(context);
		axisPaint.setColor(Color.parseColor("#B0B0B0"));
		linePaint.setColor(Color.parseColor("#2B7FD0"));
		textPaint.setColor(Color.parseColor("#333333"));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** counts：每天的吸烟支数（可为 null）；display：用来取屏幕宽度 */
	public void SetInfo(String[] counts, Display display) {
		this.counts = counts;
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		density = dm.density;
		width = dm.widthPixels;
		// Height is always half of the screen width, for example 540 for a 1080-pixel-wide screen.
		height = width / 2;
		// Stroke widths and text size scale with density, so the chart looks the same on screens
		// of different densities.
		axisPaint.setStrokeWidth(density);
		linePaint.setStrokeWidth(2 * density);
		textPaint.setTextSize(12 * density);
		// requestLayout is needed because the measured size changes; invalidate redraws with the
		// new counts.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before SetInfo, width is 0, so the parent's offered width is used and height becomes
		// half of it.
		int w = width > 0 ? width : MeasureSpec.getSize(widthMeasureSpec);
		int h = height > 0 ? height : w / 2;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float pad = 20 * density;
		float left = pad, right = getWidth() - pad, top = pad, bottom = getHeight() - pad;
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		canvas.drawLine(left, top, left, bottom, axisPaint);
		// 每天的支数，不是数字的当 0
		int n = counts == null ? 0 : counts.length;
		int[] values = new int[n];
		for (int i = 0; i < n; i++) {
			try {
				values[i] = Integer.parseInt(counts[i].trim());
			} catch (RuntimeException e) {
				values[i] = 0;
			}
		}
		if (values.length == 0) {
			return;
		}
		// Starting at 1 keeps the divisor non-zero when all counts are 0 or negative.
		int max = 1;
		for (int v : values) {
			max = Math.max(max, v);
		}
		// Example: width 1080 and density 3 give pad 60, left 60 and right 1020. Seven values then
		// give a step of (1020-60-60)/6 = 150. With a single value, the step is 0.
		float step = values.length > 1 ? (right - left - pad) / (values.length - 1) : 0;
		float prevX = 0, prevY = 0;
		for (int i = 0; i < values.length; i++) {
			// The half-pad inset keeps the first point off the vertical axis. In the example
			// above, the points run from x = 90 to x = 990.
			float x = left + pad / 2 + step * i;
			// The maximum value reaches the top padding and 0 sits on the bottom axis. For
			// example, with a maximum of 10, a count of 5 is drawn halfway up.
			float y = bottom - (bottom - top) * values[i] / max;
			if (i > 0) {
				canvas.drawLine(prevX, prevY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, 3 * density, linePaint);
			canvas.drawText(String.valueOf(values[i]), x, y - 6 * density, textPaint);
			prevX = x;
			prevY = y;
		}
	}
}
