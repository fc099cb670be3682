/*
 * Draws a ring gauge sized to a pointer bitmap: a grey background ring, then either three fixed
 * coloured segments or one arc whose length follows the value, then the pointer rotated by
 * sweepAngle about the bitmap's centre. setData turns a value and a level into a target angle and
 * starts animateSweep. Its timer thread steps the angle and posts each step through handler.
 * Detaching cancels the timer and any posted steps, and reattaching restarts an unfinished
 * animation from zero.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cymetro.mondeerscale.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordCircle extends View {
	private float bitmapWidth;
	private float bitmapHeight;
	private Paint paint;
	private Bitmap bitmap;

	private Timer timer;
	private Handler handler;

	/**
	 * Arc colors for levels 0, 1 and 2.
	 */
	private int[] arcColors = { Color.parseColor("#84cff1"), Color.parseColor("#6ecc96"),
			Color.parseColor("#f57c74") };

	/**
	 * Starts at 30, so the pointer is drawn turned by 30 degrees before the first setData.
	 */
	private double sweepAngle = 30;
	private int arcColor = Color.parseColor("#dedede");
	private int mode = 1; // 控制标识
	private double value = 0; // 相关的值
	private double lastTarget;
	private boolean interrupted;

	// 动画
	private void animateSweep(final double targetAngle) {
		// One Timer is reused. java.util.Timer runs its tasks one at a time on a single thread, so
		// a call made while a loop is running starts only after that loop ends.
		if (timer == null)
			timer = new Timer();
		// The loop exits as soon as timer is replaced or cleared by onDetachedFromWindow.
		final Timer owner = timer;
		lastTarget = targetAngle;
		if (handler == null)
			handler = new Handler();
		timer.schedule(new TimerTask() {
			double angl = 0;
			boolean scheduled = true;
			int count = 0;

			@Override
			public void run() {
				while (scheduled && owner == timer) {
					// Steps shrink by 0.15 each 50 ms frame (10, 9.85, 9.7 and so on). The step
					// turns negative at frame 67, after at most about 338 degrees, so a larger
					// target such as 360 snaps to the target at that point.
					double step = 10 - 0.15 * count;
					angl += step;
					if (angl >= targetAngle || step <= 0) {
						angl = targetAngle;
						scheduled = false;
					}
					// The posted runnable reads angl when it runs on the handler's thread, not
					// when it was posted.
					handler.post(new Runnable() {
						@Override
						public void run() {
							setSweepAngle(angl);

						}
					});
					SystemClock.sleep(50);
					count++;
				}
			}
		}, 0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (interrupted) {
			interrupted = false;
			animateSweep(lastTarget);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			// Records whether the animation stopped short of its target.
			interrupted = sweepAngle != lastTarget;
			timer.cancel();
			timer = null;
		}
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	protected void setSweepAngle(double angle) {
		sweepAngle = angle;
		invalidate();
	}

	private void initResources(Context context) {

		paint = new Paint();
		// 去锯齿
		paint.setAntiAlias(true);
		// 设置画笔的颜色
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);

		// The pointer bitmap fixes both the view size and the ring bounds.
		bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.record_dir))
				.getBitmap();
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

	}

	public RecordCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
	}

	public RecordCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	public RecordCircle(Context context) {
		super(context);
		initResources(context);
	}

	public void setData(int mod, double v, int lv) {
		// mod是控制标识, lv 是分数等级

		value = v;
		double angle;
		mode = mod;
		// mode如果是0、1、2或7,则不用百分比的显示方式
		if (mod == 0 || mod == 7 || mod == 2 || mod == 1) {
			if (value != 0) {
				if (lv == 0) {
					angle = 60;
				} else if (lv == 1) {
					angle = 180;
				} else {
					angle = 300;
				}
			} else {
				angle = 0;
			}

		} else {
			if (value == 0) {
				angle = 0;
				arcColor = Color.parseColor("#f4f4f4");
			} else {
				// In percent mode the value is capped at 100 and scaled to degrees; for example,
				// 25 gives 90.
				angle = value / 100 > 1 ? 1 : value / 100;
				angle = angle * 360;
				if (lv == 0) {
					arcColor = arcColors[0];
				} else if (lv == 1) {
					arcColor = arcColors[1];
				} else {
					arcColor = arcColors[2];
				}
			}
		}
		animateSweep(angle);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by 10 px so the 20 px stroke, centred on the oval, stays inside the bitmap's area.
		RectF arcRect = new RectF(10, 10, bitmapWidth - 10, bitmapHeight - 10);
		paint.setStrokeWidth(20);
		paint.setColor(Color.parseColor("#f4f4f4"));
		canvas.drawArc(arcRect, 0, 360, false, paint);

		// Level mode always draws all three segments, 270 to 30, 30 to 150 and 150 to 270 degrees;
		// only the pointer shows the level.
		if (mode == 0 || mode == 7 || mode == 2 || mode == 1) {

			if (value != 0) {
				paint.setColor(arcColors[0]);
				canvas.drawArc(arcRect, 270, 120, false, paint);

				paint.setColor(arcColors[1]);
				canvas.drawArc(arcRect, 30, 120, false, paint);

				paint.setColor(arcColors[2]);
				canvas.drawArc(arcRect, 150, 120, false, paint);
			}

		} else {
			paint.setColor(arcColor);
			canvas.drawArc(arcRect, 270, (float) sweepAngle, false, paint);
		}

		// 以图片中心为轴,按当前角度旋转指针图片
		Matrix matrix = new Matrix();
		matrix.setRotate((float) sweepAngle, bitmapWidth / 2, bitmapHeight / 2);
		canvas.drawBitmap(bitmap, matrix, paint);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs; the view is always exactly the bitmap's size.
		setMeasuredDimension((int) bitmapWidth, (int) bitmapHeight);

	}
}
