/*
 * A circular progress view that draws a ring, a center icon or percentage text, and a progress arc
 * that sweeps clockwise from the top. Appearance is read once from styled XML attributes in the
 * constructor; after that, setStatus and setProgress change what is shown and post redraws. onDraw
 * paints the background ring, then the center content, then the arc. All three steps share one
 * Paint, and each step resets the settings it relies on. The integer status selects colors and
 * icons: status 2 shows a percentage instead of an icon, and status 1 makes the view unclickable
 * and keeps the ring unfilled while pressed.
 */
package cn.com.fentara.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.common.android.utils.DisplayUtils;

public class RoundProgressBar extends View {
	/**
	 * Every drawing step reuses this Paint, so each step must set the color, style and stroke
	 * width it depends on before drawing.
	 */
	private Paint paint = new Paint();

	/**
	 * Valid only during construction; it is recycled at the end of the constructor and must not be
	 * read afterwards.
	 */
	private TypedArray mTypedArray;

	private int roundColor;// 外环背景颜色

	private int roundProgressColor;// 外环进度显示颜色

	private int completeColor;

	private int textColor;// 数字字体颜色

	private float textSize;// 数字字体大小

	private float roundWidth;// 外环宽度

	private int max;// 最大值

	private int progress;// 当前进度显示值

	private int style;// 外环中心填充样式，有空心和实心两种

	// 填充样式
	public static final int STROKE = 0;
	public static final int FILL = 1;

	// 总状态
	private int status = 0;// 状态转变通过setStatus进行

	/**
	 * Computed in onDraw before drawCenterIcon and drawProgress run, which both depend on these
	 * values. Both coordinates use half the width.
	 */
	private float centre;
	private float radius;

	private int updateColor;

	/**
	 * Toggled by drawableStateChanged between STROKE and FILL_AND_STROKE, and used only for the
	 * background ring.
	 */
	private Paint.Style drawStyle;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The numeric indexes read below are positions within R.styleable.RoundProgressBar.
		mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		setProgressBarDefaultValue(context);
		style = mTypedArray.getInt(9, STROKE);
		status = 0;
		// Recycled only after every attribute read, including those in setProgressBarDefaultValue.
		mTypedArray.recycle();
	}

	/**
	 * Through the attribute setProgressBarDefault value
	 * 
	 * @param context
	 */
	private void setProgressBarDefaultValue(Context context) {
		// 获取外圆环颜色
		roundColor = mTypedArray.getColor(0, Color.rgb(0xd5, 0xd5, 0xd5));
		// 获取外圈进圆环颜色
		roundProgressColor = mTypedArray.getColor(1, Color.rgb(0x2d, 0x91, 0xe7));
		// 获取完成进度的颜色
		completeColor = mTypedArray.getColor(2, Color.rgb(0x69, 0xcf, 0x52));
		// 获取字体颜色
		int defaultTextColor = context.getResources().getColor(R.color.button_text_color_blue);
		textColor = mTypedArray.getColor(5, defaultTextColor);
		// 获取字体大小
		textSize = mTypedArray.getDimension(6, DisplayUtils.convertDIP2PX(context, 13));
		// 获取外圆环的宽度
		roundWidth = mTypedArray.getDimension(4, DisplayUtils.convertDIP2PX(context, 2));
		// 最大进度
		max = mTypedArray.getInteger(7, 100);

		drawStyle = Paint.Style.STROKE;

		updateColor = Color.rgb(0xff, 0xa8, 0x00);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		centre = getWidth() / 2.0F; // 获取圆心的x坐标
		// The stroke is centered on the radius. For example, width 100 and roundWidth 4 give
		// centre 50 and radius 48, so the outer stroke edge reaches exactly 50 and stays inside
		// the view.
		radius = centre - roundWidth / 2; // 圆环的半径

		// 画出外圆背景
		switch (status) {
		// The ring uses updateColor for -1, completeColor for 4 and 5, roundProgressColor for 0,
		// and roundColor for anything else.
		case -1:
			paint.setColor(updateColor);
			break;
		case 5:
		case 4:
			paint.setColor(completeColor);
			break;
		default:
			paint.setColor(status == 0 ? roundProgressColor : roundColor);
		}
		paint.setStyle(drawStyle);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		// The arc is drawn last so that it lies over the background ring.
		drawCenterIcon(canvas);

		drawProgress(canvas);

	}

	private void drawProgress(Canvas canvas) {
		int color = roundProgressColor;
		switch (status) {
		case 5:
		case 4:
			color = completeColor;
			break;
		default:
			color = roundProgressColor;
		}
		paint.setStrokeWidth(roundWidth);
		paint.setColor(color);
		// 绘制进度条
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		switch (style) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// The sweep uses integer math, so progress 37 with max 100 gives 13320 / 100 = 133
			// degrees. A start of -90 is twelve o'clock, and max 0 yields no sweep.
			canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint);
			break;
		}
		case FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The filled style draws a wedge through the center and is skipped entirely at zero
			// progress.
			if (progress != 0)
				canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
			break;
		}
		}

	}

	private void drawCenterIcon(Canvas canvas) {
		int res = 0;
		// The icon depends on both the pressed state and status. Status 2 returns before the icon
		// is used.
		if (this.isPressed()) {
			switch (status) {
			case 0:
				res = R.drawable.roundprogressbar_normal_pressed;
				break;
			case 1:
				res = R.drawable.roundprogressbar_wait;
				break;
			case 3:
				res = R.drawable.roundprogressbar_normal_pressed;
				break;
			case 4:
				res = R.drawable.roundprogressbar_over_pressed;
				break;
			case 5:
				res = R.drawable.roundprogressbar_installed_pressed;
				break;
			case -1:
				res = R.drawable.roundprogressbar_update_pressed;
				break;
			default:
				break;
			}
		} else {
			switch (status) {
			case 0:
				res = R.drawable.roundprogressbar_normal_default;
				break;
			case 1:
				res = R.drawable.roundprogressbar_wait;
				break;
			case 3:
				res = R.drawable.roundprogressbar_pause_default;
				break;
			case 4:
				res = R.drawable.roundprogressbar_over_default;
				break;
			case 5:
				res = R.drawable.roundprogressbar_installed_default;
				break;
			case -1:
				res = R.drawable.roundprogressbar_update_default;
				break;
			default:
				res = R.drawable.roundprogressbar_wait;
				break;
			}
		}
		if (status == 2) {
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(radius * 2 / 3);
			paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
			// Float division keeps the fraction, so 37 of 100 gives 0.37 * 100 = 37. Integer
			// division would give 0.
			int percent = (int) (((float) progress / (float) max) * 100);
			float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
			if (percent >= 0 && style == STROKE) {
				// The text is sized from the radius, but the vertical offset comes from the
				// textSize field.
				canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2.5f, paint); // 画出进度百分比
			}
			return;
		} else {
			// The side of a square inscribed in the inner circle: radius 48 and roundWidth 4 give
			// an inner radius of 46, and 46 * 1.414 truncates to 65 px.
			int roundIconWidth = (int) (Math.sqrt(2.0f) * (radius - roundWidth / 2));
			// The bitmap is decoded and scaled again on every draw.
			Bitmap roundIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), res), roundIconWidth, roundIconWidth, true);
			canvas.drawBitmap(roundIcon, centre - roundIcon.getWidth() / 2, centre - roundIcon.getHeight() / 2, paint);
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Set max rounded bar
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// A negative max becomes 100, while zero is kept. The current progress is neither
		// re-clamped nor redrawn.
		max = max < 0 ? 100 : max;
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// While status is 1, the ring stays STROKE whether or not the view is pressed.
		if (status != 1) {
			// 重写状态回调，以更新填充状态
			boolean isPressed = false;
			int[] state = this.getDrawableState();
			for (int c = 0; c < state.length; c++) {
				if (state[c] == android.R.attr.state_pressed) {
					isPressed = true;
				}
			}

			if (isPressed) {
				drawStyle = Paint.Style.FILL_AND_STROKE;
				invalidate();
			} else {
				drawStyle = Paint.Style.STROKE;
				invalidate();
			}
		} else {
			drawStyle = Paint.Style.STROKE;
			invalidate();
		}

	}

	/**
	 * Set current progress to rounded bar
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		// Clamps progress into 0 to max; for example, 150 with max 100 stores 100. postInvalidate
		// lets this be called from any thread.
		progress = progress >= max ? max : progress;
		this.progress = progress;
		postInvalidate();
	}

	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * Like the other plain setters here, this causes no redraw; the change shows at the next draw.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	/**
	 * 状态转变需要postInvalidate
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		// The redraw and clickability change happen only when the value differs, but the status is
		// assigned either way.
		if (this.status != status) {
			this.postInvalidate();

			if (status == 1)
				setClickable(false);
			else
				setClickable(true);
		}
		this.status = status;
	}

	/**
	 * 设置完成后进度条的颜色
	 * 
	 * @param completeColor
	 */
	public void setCompleteColor(int completeColor) {
		this.completeColor = completeColor;
	}

	public int getStatus() {
		return status;
	}
}
