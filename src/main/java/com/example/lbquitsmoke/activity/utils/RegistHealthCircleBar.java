/*
 * A circular progress view: a ring fills clockwise from the top while a number counts up to a
 * target. onMeasure makes the view square and scales stroke widths, the three ring rectangles and
 * the text sizes from a 500-unit design to the real side length. update stores the target and
 * starts BarAnimation. Each animation frame rewrites mSweepAnglePer and stepnumbernow from
 * stepnumber and stepnumbermax, then asks for a redraw. onDraw paints the rings and the number
 * from that shared state.
 */
package com.example.lbquitsmoke.activity.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RegistHealthCircleBar extends View{
	private Paint mColorWheelPaint;
	private Paint mColorWheelbgroundPaint;
	private Paint mColorWheelPaintCentre;
	private Paint mDefaultWheelPaint;
	private Paint mColorNeiPaint;
	
	private Paint mTextP;
	private Paint mTextch;
	private Paint mTextnum;
	
	private float mSweepAnglePer;//角度
	
	private float mPercent_y;//%的位置
	
	private float stepnumber_y;//步数的位置
	private float Text_y;
	
	private float circleStrokeWidth;
	private float pressExtraStrokeWidth;//按下是线宽
	
	private RectF mColorWheelRectangle = new RectF();
	private RectF mColorWheelRectangle1 = new RectF();
	private RectF mColorWheelRectangle2 = new RectF();

	private int stepnumber;//当前需要的步数
	private int stepnumbernow;
	private int stepnumbermax=100;//最大的步数
	private BarAnimation anim;
	
	
	public RegistHealthCircleBar(Context context) {
		super(context);
		init(null, 0);
	}
	
	public RegistHealthCircleBar(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public RegistHealthCircleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	private void init(AttributeSet attrs, int defStyle) {


		mColorWheelbgroundPaint = new Paint();
		mColorWheelbgroundPaint.setColor(Color.rgb(224, 234, 243));
		mColorWheelbgroundPaint.setStyle(Style.STROKE);
		mColorWheelbgroundPaint.setAntiAlias(true);
		
		
		mColorWheelPaint = new Paint();
		mColorWheelPaint.setColor(Color.rgb(0, 132, 255));
		mColorWheelPaint.setStyle(Style.STROKE);
		mColorWheelPaint.setAntiAlias(true);
		
		
		mColorNeiPaint = new Paint();
		mColorNeiPaint.setColor(Color.rgb(228, 234, 240));
		mColorNeiPaint.setStyle(Style.STROKE);
		mColorNeiPaint.setAntiAlias(true);
		
		
		mColorWheelPaintCentre = new Paint();
		mColorWheelPaintCentre.setColor(Color.rgb(195, 205, 213));
		mColorWheelPaintCentre.setStyle(Style.STROKE);
		mColorWheelPaintCentre.setStrokeCap(Paint.Cap.ROUND);
		mColorWheelPaintCentre.setAntiAlias(true);
		
		
		
		mDefaultWheelPaint = new Paint();
		mDefaultWheelPaint.setColor(Color.rgb(255, 255, 255));
		mDefaultWheelPaint.setStyle(Style.STROKE);
		mDefaultWheelPaint.setStrokeCap(Paint.Cap.ROUND);
		mDefaultWheelPaint.setAntiAlias(true);
		
		mTextP=new Paint();
		mTextP.setAntiAlias(true);
		mTextP.setColor(Color.rgb(249,135,49));
		
		mTextnum=new Paint();
		mTextnum.setAntiAlias(true);
		mTextnum.setColor(Color.rgb(0, 132, 255));
		
		mTextch=new Paint();
		mTextch.setAntiAlias(true);
		mTextch.setColor(Color.rgb(0, 132, 255));

		anim = new BarAnimation();
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		// Arcs are painted in this order, so each later arc covers the earlier ones; the progress
		// arc comes after the full background ring on the same rectangle so that it stays visible.
		canvas.drawArc(mColorWheelRectangle2, 0, 359, false, mDefaultWheelPaint);
		canvas.drawArc(mColorWheelRectangle1, 0, 359, false, mColorWheelPaintCentre);
		canvas.drawArc(mColorWheelRectangle2, 0, 360, false, mColorWheelbgroundPaint);
		// A start angle of -90 puts the start at twelve o'clock, and a positive sweep grows
		// clockwise; a sweep of 360 closes the ring.
		canvas.drawArc(mColorWheelRectangle2, -90, mSweepAnglePer, false, mColorWheelPaint);
		canvas.drawArc(mColorWheelRectangle, 0, 360, false, mColorNeiPaint);
		// The number is centred horizontally by moving left half its measured width from the
		// ring's centre; its baseline is the scaled stepnumber_y.
		canvas.drawText(String.valueOf(stepnumbernow),mColorWheelRectangle2.centerX()-mTextnum.measureText(String.valueOf(stepnumbernow))/2, stepnumber_y, mTextnum);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Both sides take the smaller measured size, so every rectangle below is a square and each
		// arc is a circle.
		int min = Math.min(width, height);
		setMeasuredDimension(min, min);
		
		circleStrokeWidth=Textscale(2f, min);
		pressExtraStrokeWidth=Textscale(1f, min);
		
		mColorWheelRectangle.set(circleStrokeWidth+pressExtraStrokeWidth, circleStrokeWidth+pressExtraStrokeWidth, min-circleStrokeWidth-pressExtraStrokeWidth, min-circleStrokeWidth-pressExtraStrokeWidth);
		// The 20 and 40 insets are fixed pixels, not scaled: at min 500 the rectangles are inset
		// 3, 23 and 43 pixels, and at min 1000 they are inset 6, 26 and 46.
		mColorWheelRectangle1.set(circleStrokeWidth+pressExtraStrokeWidth+20, circleStrokeWidth+pressExtraStrokeWidth+20, min-circleStrokeWidth-pressExtraStrokeWidth-20, min-circleStrokeWidth-pressExtraStrokeWidth-20);
		mColorWheelRectangle2.set(circleStrokeWidth+pressExtraStrokeWidth+40, circleStrokeWidth+pressExtraStrokeWidth+40,min-(circleStrokeWidth+pressExtraStrokeWidth+40), min-(circleStrokeWidth+pressExtraStrokeWidth+40));
		
		mTextP.setTextSize(Textscale(80,min));
		mTextnum.setTextSize(Textscale(150,min));
		mTextch.setTextSize(Textscale(30, min));
		mPercent_y=Textscale(190, min);
		// The scale base here is min+10: at min 500 this gives 280/500*510 = 285.6.
		stepnumber_y=Textscale(280, min+10);
		Text_y=Textscale(330, min);
		
		mColorWheelbgroundPaint.setStrokeWidth(circleStrokeWidth);
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);
		mColorNeiPaint.setStrokeWidth(1f);
		mColorWheelPaintCentre.setStrokeWidth(circleStrokeWidth);
		
		// circleStrokeWidth is itself Textscale(2f, min), so this width works out to 0, which
		// Paint draws as a hairline; the white shadow below is scaled, with a radius of 10 at min
		// 500.
		mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth-Textscale(2f,min));
		mDefaultWheelPaint.setShadowLayer(Textscale(10,min), 0, 0, Color.rgb(255, 255, 255));
		
	}

	//最大高度为500的时候数据的转换
		public float Textscale(float t, float max){
			return t/500*max;
		}
		
		
		/**
		 * time is the animation length in milliseconds; starting the animation replays it from
		 * zero towards the new target.
		 */
		public void update(int stepnumber, int time) {
			this.stepnumber = stepnumber;
			anim.setDuration(time);
			startAnimation(anim);
		}
		
		
		//设置最大步数
		public void setMaxstepnumber(int Maxstepnumber){
			this.stepnumbermax=Maxstepnumber;
		}
		
		//设置颜色
		public void setColor(int red,int green,int blue){
			mColorWheelbgroundPaint.setColor(Color.rgb(red, green, blue));
			mColorWheelPaint.setColor(Color.rgb(red, green, blue));
			mColorNeiPaint.setColor(Color.rgb(red, green, blue));
		}
		
		//修改显示时间
		public void setAnimationTime(int animatime)
		{
			// The duration is scaled by how full the ring will be, in integer math: stepnumber 50,
			// max 100 and animatime 2000 give 1000 ms. A later update replaces it with its own
			// time.
			anim.setDuration(stepnumber*animatime/stepnumbermax);
			
			
		}
		
		public class BarAnimation extends Animation {
			public BarAnimation() {
			}
			// 步数最大为总步数
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				if (interpolatedTime < 1.0f) {
					// This uses float math: with stepnumber 50, max 100 and interpolatedTime 0.5,
					// the sweep is 90 degrees and the count reads 25.
					mSweepAnglePer = stepnumber*interpolatedTime*360/stepnumbermax;
					stepnumbernow=(int)(stepnumber*interpolatedTime);
				}else {
					// The last frame sets the exact target count, but the angle uses integer
					// division: stepnumber 1 with max 7 gives 51 rather than about 51.4 degrees.
					mSweepAnglePer = 360*stepnumber/stepnumbermax;
					stepnumbernow=stepnumber;
				}
				// Requests an onDraw so the new angle and count appear.
				postInvalidate();
			}
		}
}
