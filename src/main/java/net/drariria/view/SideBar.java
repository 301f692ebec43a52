/*
 * Draws a vertical column of A to Z plus #, each letter in an equal slot of the view's height, and
 * turns a finger's y position into a letter. While the finger is down, each change of letter is
 * reported to a listener and shown in a separate TextView. Lifting the finger clears the highlight
 * and hides that TextView. The listener and the TextView must both be set before the first touch.
 */
package net.drariria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The index of the highlighted letter, or -1 when nothing is touched.
	 */
	private int choose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// At a height of 540px, each of the 27 letters gets a 20px slot.
		float slot = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff4caf50 : 0xff666666);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits a third of the text size below the middle of the slot, which
			// roughly centres the glyph.
			canvas.drawText(LETTERS[i], x, slot * i + slot / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slot. At a height of 540, y = 250 gives 250/540*27 = 12.5, truncated to 12,
		// which is M. A y past the bottom gives 27 or more, and the check below ignores it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			textView.setVisibility(View.INVISIBLE);
			break;
		default:
			// Only a change of letter notifies, so sliding within one slot does not repeat the
			// callback.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				listener.onTouchingLetterChanged(LETTERS[index]);
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Redraws on every event so the highlight follows choose.
		invalidate();
		return true;
	}
}
