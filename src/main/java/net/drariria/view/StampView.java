/*
 * Draws text inside a rounded-rectangle outline with one paint, and sizes itself to the text plus
 * padding. setText requests a new layout as well as a redraw, because the measured size depends on
 * the text.
 */
package net.drariria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 印章样式的班级名称
 */
public class StampView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF border = new RectF();
	private float padding;
	/**
	 * Starts empty, so measuring before setText gives a box of padding only.
	 */
	private String text = "";

	public StampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffe5533d);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
	}

	public void setText(String text) {
		this.text = text;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is the text width plus 4dp of padding on each side, and the height is the
		// font's line spacing plus the same padding. resolveSize lets an exact or smaller limit
		// from the parent take precedence.
		int width = (int) (paint.measureText(text) + padding * 2);
		int height = (int) (paint.getFontSpacing() + padding * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by half the stroke width so the outline, which is drawn centred on the rectangle's
		// edge, is not clipped by the view bounds.
		float inset = paint.getStrokeWidth() / 2;
		border.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setStyle(Paint.Style.STROKE);
		// The corner radius reuses the padding value.
		canvas.drawRoundRect(border, padding, padding, paint);
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fm.top is negative and fm.bottom is positive. This baseline puts the middle of the
		// text's top-to-bottom extent at the middle of the view.
		float baseline = (getHeight() - fm.bottom - fm.top) / 2;
		canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, baseline, paint);
	}
}
