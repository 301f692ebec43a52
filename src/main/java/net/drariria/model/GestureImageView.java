/*
 * Image view that draws its drawable through a matrix built from one scale and the image centre
 * (x, y) in view pixels. Pinch and scroll change that state directly, while fling and double tap
 * hand it to an Animation stepped by the animator runnable every FRAME milliseconds. Every change
 * ends in applyMatrix, and scrolls, pinches and double-tap targets pass through bound, so the
 * image never leaves a gap at an edge it is large enough to cover. fitToView resets the state
 * whenever the drawable or the view size changes.
 */
package net.drariria.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图：双指缩放、拖动、甩动，双击放大/还原
 */
public class GestureImageView extends ImageView {
	/**
	 * Pinch zoom stops at this multiple of fitScale, so with a fitScale of 0.5 the largest scale
	 * is 2.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;
	private static final long FRAME = 16;

	private Matrix matrix = new Matrix();
	private float fitScale = 1f;
	private float scale = 1f;
	/**
	 * x and y place the image centre in view pixels, not its top-left corner.
	 */
	private float x;
	private float y;
	private Animation animation;
	private long lastTime;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	private Runnable animator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// Passes the time since the previous frame; the loop stops when the animation returns
			// false or when play has replaced it with null.
			if (animation != null && animation.update(GestureImageView.this, now - lastTime)) {
				lastTime = now;
				postDelayed(this, FRAME);
			} else {
				animation = null;
			}
		}
	};

	private ZoomAnimationListener zoomListener = new ZoomAnimationListener() {
		@Override
		public void onZoom(float newScale, float imageX, float imageY) {
			scale = newScale;
			x = imageX;
			y = imageY;
			applyMatrix();
		}

		@Override
		public void onComplete() {
		}
	};

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float dx, float dy) {
						moveBy(dx, dy);
					}

					@Override
					public void onComplete() {
					}
				});
				play(fling);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fit returns to fit; otherwise the target is twice fit. The tapped
				// point stays fixed by moving the centre to tap + (centre - tap) * ratio: with a
				// 1000 px view, a 500 px image, fitScale 2, centre 500 and a tap at 300, target 4
				// gives 300 + 200 * 2 = 700, which bound keeps.
				float target = scale > fitScale ? fitScale : fitScale * DOUBLE_TAP_ZOOM;
				float ratio = target / scale;
				float toX = bound(e.getX() + (x - e.getX()) * ratio, target, getWidth(), getDrawable().getIntrinsicWidth());
				float toY = bound(e.getY() + (y - e.getY()) * ratio, target, getHeight(), getDrawable().getIntrinsicHeight());
				play(new ZoomAnimation(scale, target, x, y, toX, toY, zoomListener));
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the pinch result to fitScale..fitScale*MAX_ZOOM, then shifts the centre
				// so the focus point stays under the fingers; moveBy(0, 0) only re-applies the
				// bounds and the matrix.
				float newScale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
				float ratio = newScale / scale;
				x = detector.getFocusX() + (x - detector.getFocusX()) * ratio;
				y = detector.getFocusY() + (y - detector.getFocusY()) * ratio;
				scale = newScale;
				moveBy(0, 0);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a drawable, events go to other views, and moveBy and applyMatrix, which both
		// read the drawable, are never reached.
		if (getDrawable() == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch cancels any running fling or zoom.
			play(null);
		}
		if (event.getPointerCount() > 1) {
			// Two fingers keep a parent such as a pager from taking the gesture as a swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so finger movement is not also applied
		// as a scroll.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// True while the scaled image still reaches past the edge in that direction, so a parent
		// scrolls only once the image edge is reached.
		float half = getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * scale / 2;
		return direction < 0 ? x - half < 0 : x + half > getWidth();
	}

	private void play(Animation next) {
		removeCallbacks(animator);
		animation = next;
		if (next != null) {
			lastTime = SystemClock.uptimeMillis();
			postDelayed(animator, FRAME);
		}
	}

	private void fitToView() {
		Drawable drawable = getDrawable();
		// Waits until both the drawable and a laid-out width exist, and skips drawables with no
		// intrinsic width; setImageDrawable and onSizeChanged both call this, so whichever happens
		// last does the fit.
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		// The smaller ratio shows the whole image: 2000x1000 in a 1000x1000 view gives min(0.5, 1)
		// = 0.5.
		fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		scale = fitScale;
		x = getWidth() / 2f;
		y = getHeight() / 2f;
		applyMatrix();
	}

	private void moveBy(float dx, float dy) {
		x = bound(x + dx, scale, getWidth(), getDrawable().getIntrinsicWidth());
		y = bound(y + dy, scale, getHeight(), getDrawable().getIntrinsicHeight());
		applyMatrix();
	}

	private static float bound(float center, float scale, int viewSize, int imageSize) {
		// A scaled image that fits is centred; otherwise the centre is held between viewSize -
		// half and half, so no image edge moves inside the view. For example, a 2000 px scaled
		// width in a 1000 px view allows centres from 0 to 1000.
		float half = imageSize * scale / 2;
		if (half * 2 <= viewSize) {
			return viewSize / 2f;
		}
		return Math.max(viewSize - half, Math.min(half, center));
	}

	private void applyMatrix() {
		Drawable drawable = getDrawable();
		matrix.setScale(scale, scale);
		// Scales about the origin first, then shifts so the centre of the scaled image lands on
		// (x, y).
		matrix.postTranslate(x - drawable.getIntrinsicWidth() * scale / 2, y - drawable.getIntrinsicHeight() * scale / 2);
		setImageMatrix(matrix);
	}
}
