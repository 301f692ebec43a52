package net.drariria.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@Test
	public void touchReportsEachLetterOnceAndShowsIt() {
		SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication(), null);
		TextView overlay = new TextView(RuntimeEnvironment.getApplication());
		final List<String> letters = new ArrayList<String>();
		sideBar.setTextView(overlay);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		sideBar.layout(0, 0, 30, 270);

		long time = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 15, 25, 0));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 15, 28, 0));
		assertEquals("C", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 15, 265, 0));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 15, 265, 0));

		assertEquals("[C, #]", letters.toString());
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}
}
