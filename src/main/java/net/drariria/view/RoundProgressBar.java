/*
 * Draws a ring with a progress arc on top and an optional percentage in the centre. Colours, ring
 * width, text size, maximum and fill style come from XML attributes, each with a default.
 * setProgress stores the value and schedules a redraw from any thread. Both methods are
 * synchronized on the view, so one draw reads a single progress value throughout.
 */
package net.drariria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.drariria.R;

/**
 * 圆环进度条，中间显示百分比
 */
public class RoundProgressBar extends View {
	/**
	 * The style value for a filled pie sector. Any other value, including the default 0, draws a
	 * stroked arc instead.
	 */
	private static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
		// The default ring width is 4dp, converted to pixels with the screen density.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 4 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 14 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, 0);
		a.recycle();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate may be called from a thread other than the UI thread, unlike invalidate.
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The geometry uses only the width, so a view taller than it is wide leaves empty space
		// below the ring.
		float center = getWidth() / 2f;
		// The stroke is centred on the circle's path, so the radius is pulled in by half the
		// stroke to keep the ring inside. A width of 100 and a stroke of 4 give a radius of 48.
		float radius = center - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(center, center, radius, paint);

		paint.setColor(roundProgressColor);
		oval.set(center - radius, center - radius, center + radius, center + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
		}
		// Starts at the top (-90 degrees) and sweeps clockwise in proportion: progress 25 of 100
		// sweeps 90 degrees. In fill style the sector also joins the centre.
		canvas.drawArc(oval, -90, 360f * progress / max, style == FILL, paint);

		if (textIsDisplayable) {
			// Integer arithmetic truncates: progress 1 of 3 shows 33%.
			String percent = progress * 100 / max + "%";
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// The text is centred horizontally by its measured width. Adding a third of the text
			// size to the centre roughly centres it vertically around the baseline.
			canvas.drawText(percent, center - paint.measureText(percent) / 2, center + textSize / 3, paint);
		}
	}
}
